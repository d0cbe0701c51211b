package app.auth;

/**
 * ErrorLogger under the name some callers use.
 */
public final class Log extends ErrorLogger {
    public static void error(Throwable e) {
        logError(e);
    }
}
