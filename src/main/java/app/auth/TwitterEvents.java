package app.auth;

import com.fsecure.key.internal.http.TwitterTweet;

import java.util.ArrayList;

/** Events of the Twitter alerts feed. */
public final class TwitterEvents {
    private TwitterEvents() {
    }

    /** The feed's outcome: the filtered tweets, or the error text of a failed call. */
    public static final class ResultEvent {
        public final String error;
        public ArrayList<TwitterTweet> tweets = new ArrayList<>();

        public ResultEvent(String error) {
            this.error = error;
        }
    }
}
