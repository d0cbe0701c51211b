package app.auth;

/**
 * A ResultCallback of a screen, told by name: onResult/onError for a value or its failure,
 * onSuccess/onFailure for a backend call. A flow that completes it, as the join does (its
 * JoinCallback completes only on failure, "1" server, "2" network), reaches onFailure.
 */
public interface ResponseCallback<T> extends ResultCallback<T> {

    default void onSuccess(Object dataObject) {
    }

    default void onFailure(String code) {
    }

    default void onResult(T result) {
    }

    default void onError(String error) {
    }

    @Override
    default void complete(T result) {
        onFailure(String.valueOf(result));
    }
}
