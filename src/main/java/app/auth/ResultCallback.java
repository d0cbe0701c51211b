package app.auth;

/**
 * Receives the outcome of a flow: a result, or an error code ("1" server, "2" network) or
 * message, as the flow documents.
 */
public interface ResultCallback<T> {
    void onResult(T result);

    /** Completes the flow with its outcome: the vault flows' name for onResult. */
    default void complete(T result) {
        onResult(result);
    }
}
