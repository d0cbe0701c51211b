/*
 * Runs a chain of asynchronous Twitter requests. refresh starts a token request on a background
 * task, and each Retrofit callback then starts the next step: the guest token after the token, and
 * the timeline after the guest token. handleTweets filters the returned tweets and posts them as a
 * ResultEvent. The static fields are shared state read by those later steps, so refresh sets them
 * before the chain begins, and any failure is posted on the same bus instead.
 */
package app.auth;

import android.os.AsyncTask;
import android.util.Base64;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.TwitterTweet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public final class TwitterFeed {
    private static long decodeKey;
    private static char[] encodedChars;
    static String screenName;
    static String filterTag;
    /**
     * When true, the timeline is loaded in full whatever the stored since-id is, and the filtered
     * count is not written to TweetStats.
     */
    static boolean fullRefresh;

    static {
        decodeKey = 1800769130908094781L;
        encodedChars = new char[]{};
        screenName = decode(10, '\ueb16', 132).intern();
        filterTag = decode(6, '\0', 142).intern();
        fullRefresh = false;
    }

    public static void refresh(boolean aEnabled) {
        if (!"ExampleFeed".isEmpty()) {
            screenName = "ExampleFeed";
        }
        if (!"hacked".isEmpty()) {
            filterTag = "hacked";
        }
        fullRefresh = aEnabled;
        // The first request runs off the calling thread; later steps run from the Retrofit
        // callbacks.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                TwitterFeed.requestToken();
                return null;
            }
        }.execute(new Void[0]);
    }

    static void requestToken() {
        try {
            // Base64 flag 2 is NO_WRAP, so the encoded value has no line breaks. A character-set
            // failure while getting the bytes is only logged, and then no callback fires and no
            // event is posted.
            HttpClient.getTwitterService().getToken(decode(6, '\u5d24', 0).intern() + Base64.encodeToString(decode(76, '\ub083', 6).intern().getBytes(decode(5, '\0', 100).intern()), 2), decode(18, '\ub0e5', 82).intern()).enqueue(new TokenCallback());
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.logError(e);
        }
    }

    static void requestGuestToken(String cookie) {
        HttpClient.getTwitterService().getGuestToken(decode(7, '\u33ce', 105).intern() + cookie).enqueue(new GuestTokenCallback(cookie));
    }

    static void loadTimeline(String guestAuthorizationCookie, String guestToken) {
        if (guestAuthorizationCookie != null) {
            HttpClient.getTwitterService().getUserTimeline(decode(7, '\u33ce', 105).intern() + guestAuthorizationCookie, 60, true, screenName, decode(8, '\u69d4', 112).intern(), guestToken).enqueue(new TimelineCallback());
        }
    }

    static void loadTimelineSince(String guestAuthorizationCookie, String guestToken, String aSinceId) {
        if (guestAuthorizationCookie != null) {
            HttpClient.getTwitterService().getUserTimelineSince(decode(7, '\u33ce', 105).intern() + guestAuthorizationCookie, 60, true, screenName, aSinceId, decode(8, '\u69d4', 112).intern(), guestToken).enqueue(new SinceTimelineCallback());
        }
    }

    static void handleTweets(ArrayList<TwitterTweet> aTweets) {
        Iterator it;
        JsonElement nextElement;
        ArrayList<TwitterTweet> filteredTweets = new ArrayList();
        Iterator<TwitterTweet> tweetIterator = aTweets.iterator();
        while (tweetIterator.hasNext()) {
            TwitterTweet twitterTweet = tweetIterator.next();
            // Reads one named array out of the tweet's entities by converting them to a Gson JSON
            // tree.
            it = new Gson().toJsonTree(twitterTweet.getEntities()).getAsJsonObject().get(decode(8, '\u6eec', 120).intern()).getAsJsonArray().iterator();
            while (it.hasNext()) {
                nextElement = (JsonElement) it.next();
                // A tweet is kept once, on its first entry whose named field equals filterTag
                // ignoring case; the break skips its remaining entries.
                if (nextElement != null && nextElement.getAsJsonObject().get(decode(4, '\0', 128).intern()).getAsString().equalsIgnoreCase(filterTag)) {
                    filteredTweets.add(twitterTweet);
                    break;
                }
            }
        }
        if (filteredTweets.size() > 0 && !fullRefresh) {
            TweetStats.count = filteredTweets.size();
        }
        // This event is posted even when no tweets matched, so listeners still receive a list,
        // possibly empty.
        TwitterEvents.ResultEvent resultEvent = new TwitterEvents.ResultEvent(null);
        resultEvent.tweets = filteredTweets;
        BusProvider.getInstance().post(resultEvent);
    }

    static boolean isFullRefresh() {
        return fullRefresh;
    }

    // Decodes a string of the given length from the encoded character table.
    static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char XORs the table entry at offset+i with i*decodeKey and the key, keeping the
            // low 16 bits, so offset+length must not exceed the table length.
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
