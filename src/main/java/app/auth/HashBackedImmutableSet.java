package app.auth;

import java.util.Set;

/**
 * Set whose membership is a HashSet and whose order is a list; used when hash probing ran too long.
 */
final class HashBackedImmutableSet<E> extends EntrySetView<E> {
    private final transient Set<?> delegate;
    private final transient ImmutableCollection<E> delegateList;

    HashBackedImmutableSet(Set<?> delegate, ImmutableCollection<E> delegateList) {
        this.delegate = delegate;
        this.delegateList = delegateList;
    }

    @Override
    public final boolean contains(Object object) {
        return delegate.contains(object);
    }

    @Override
    public final int size() {
        return delegateList.size();
    }

    @Override
    final ReadOnlyIterator<E> elementIterator() {
        return delegateList.readOnlyIterator();
    }

    @Override
    final ImmutableCollection<E> createAsList() {
        return delegateList;
    }
}
