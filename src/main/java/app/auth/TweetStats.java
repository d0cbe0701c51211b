package app.auth;

/** Counts of the alerts feed; count is the number of alert tweets that the main screen's badge shows. */
public final class TweetStats {
    public static int count = 0;

    private TweetStats() {
    }
}
