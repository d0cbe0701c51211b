package app.auth;

/**
 * Generic task
 * @param <TResult> task result type
 */
public abstract class PendingTask<TResult> {
}
