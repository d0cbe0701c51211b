/*
 * Listener interface exposing a message string and a callback that receives a ScanFailure.
 */
package app.auth;

public interface ResultListener {
    String getMessage();
    void onResult(ScanFailure res);
}
