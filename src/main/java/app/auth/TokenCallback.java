/*
 * First step of the fetch chain: a successful token response hands its access token to
 * TwitterFeed.requestGuestToken, and that string is later reused by the timeline requests. An
 * error status, a null body or a transport failure posts its text as a ResultEvent, so listeners
 * learn that the refresh ended.
 */
package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.TwitterTokenType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class TokenCallback implements Callback<TwitterTokenType> {
    TokenCallback() {
    }

    public final void onResponse(Call<TwitterTokenType> call, Response<TwitterTokenType> response) {
        if (response.isSuccessful()) {
            TwitterTokenType twitterTokenType = (TwitterTokenType) response.body();
            if (twitterTokenType != null) {
                TwitterFeed.requestGuestToken(twitterTokenType.getAccessToken());
                return;
            }
        }
        BusProvider.getInstance().post(new TwitterEvents.ResultEvent(response.toString()));
    }

    public final void onFailure(Call<TwitterTokenType> call, Throwable t) {
        BusProvider.getInstance().post(new TwitterEvents.ResultEvent(t.toString()));
    }
}
