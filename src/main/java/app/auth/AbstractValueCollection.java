/*
 * Subclasses define iteration once in elementIterator, and the public readOnlyIterator returns
 * whatever that call yields each time.
 */
package app.auth;

/**
 * Immutable collection that iterates through elementIterator.
 */
public abstract class AbstractValueCollection<E> extends CollectionSource<E> {
    AbstractValueCollection() {
    }

    abstract ReadOnlyIterator<E> elementIterator();

    @Override
    public ReadOnlyIterator<E> readOnlyIterator() {
        return elementIterator();
    }
}
