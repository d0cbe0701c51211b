package app.auth;

/**
 * Immutable set whose list view is cached in cachedAsList by its users.
 */
public abstract class ReadOnlySet<E> extends EntrySetView<E> {
    transient ReadOnlyList<E> cachedAsList;

    ReadOnlySet() {
    }
}
