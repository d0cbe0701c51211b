package app.auth;

/**
 * Callback with a string result
 */
public interface StringCallback {

    /**
     * Passes back a string
     * @param string the result
     */
    void onResult(String string);
}
