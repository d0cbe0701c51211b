package app.auth;

/** Told when a batch of work is done. */
public interface CompletionCallback {
    void onComplete();
}
