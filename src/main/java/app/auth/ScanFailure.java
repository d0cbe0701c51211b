package app.auth;

/**
 * A failed scan, handed to a ResultListener.
 */
public class ScanFailure {
}
