package app.auth;

/**
 * Writes caught exceptions to the device log.
 */
public class ErrorLogger {
    private static final String TAG = "app.auth";

    public static void logError(Throwable e) {
        android.util.Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(Throwable e) {
        logError(e);
    }
}
