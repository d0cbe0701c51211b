package app.auth;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Immutable collection: every mutator throws, it iterates read-only and it serializes through
 * writeReplace.
 */
public abstract class CollectionSource<E> extends AbstractCollection<E> implements Serializable {
    CollectionSource() {
    }

    public abstract ReadOnlyIterator<E> readOnlyIterator();

    @Override
    public Iterator<E> iterator() {
        return readOnlyIterator();
    }

    /** The elements as a list in iteration order. */
    public ReadOnlyList<E> asList() {
        return ImmutableCollection.asImmutableList(toArray(), size());
    }

    /** What a serialized view turns back into: its elements as a list. */
    ReadOnlyList<E> create() {
        return asList();
    }

    Object writeReplace() {
        return new ReadOnlyList.SerializedForm(toArray());
    }

    @Override
    public final boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection<? extends E> newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection<?> oldElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection<?> elementsToKeep) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
