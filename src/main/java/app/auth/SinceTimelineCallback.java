/*
 * Final step of the incremental fetch started by loadTimelineSince. A successful response with a
 * non-null tweet list goes to TwitterFeed.handleTweets. An error status or a null body falls
 * through to post the response text as a ResultEvent, and a transport failure posts the
 * throwable's text.
 */
package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.TwitterTweet;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SinceTimelineCallback implements Callback<ArrayList<TwitterTweet>> {
    SinceTimelineCallback() {
    }

    public final void onResponse(Call<ArrayList<TwitterTweet>> call, Response<ArrayList<TwitterTweet>> response) {
        if (response.isSuccessful()) {
            ArrayList<TwitterTweet> aTweets = response.body();
            if (aTweets != null) {
                TwitterFeed.handleTweets(aTweets);
                return;
            }
        }
        BusProvider.getInstance().post(new TwitterEvents.ResultEvent(response.toString()));
    }

    public final void onFailure(Call<ArrayList<TwitterTweet>> call, Throwable t) {
        BusProvider.getInstance().post(new TwitterEvents.ResultEvent(t.toString()));
    }
}
