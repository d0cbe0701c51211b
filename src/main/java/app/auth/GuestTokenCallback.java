/*
 * Second step of the timeline fetch: a successful guest-token response starts a full or
 * incremental timeline load, passing on the string this callback was built with. An error status,
 * a null body or a transport failure is posted on the bus as a ResultEvent holding the response or
 * error text.
 */
package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.TwitterTokenType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class GuestTokenCallback implements Callback<TwitterTokenType> {
    /**
     * Supplied by TwitterFeed.requestGuestToken and reused as the first argument of every timeline
     * request.
     */
    private String accessToken;

    GuestTokenCallback(String aSearchTerm) {
        this.accessToken = aSearchTerm;
    }

    public final void onResponse(Call<TwitterTokenType> call, Response<TwitterTokenType> response) {
        String alertSinceId;
        if (response.isSuccessful()) {
            alertSinceId = PreferenceStore.get("alert_since_id");
            TwitterTokenType twitterTokenType = (TwitterTokenType) response.body();
            if (twitterTokenType == null) {
                BusProvider.getInstance().post(new TwitterEvents.ResultEvent(response.toString()));
                return;
            }
            // An empty stored since-id or a full refresh loads the whole timeline; otherwise only
            // tweets after that id are requested.
            if (alertSinceId.isEmpty() || TwitterFeed.isFullRefresh()) {
                TwitterFeed.loadTimeline(this.accessToken, twitterTokenType.getGuestToken());
            } else {
                TwitterFeed.loadTimelineSince(this.accessToken, twitterTokenType.getGuestToken(), alertSinceId);
            }
        } else {
            BusProvider.getInstance().post(new TwitterEvents.ResultEvent(response.toString()));
        }
    }

    public final void onFailure(Call<TwitterTokenType> call, Throwable t) {
        BusProvider.getInstance().post(new TwitterEvents.ResultEvent(t.toString()));
    }
}
