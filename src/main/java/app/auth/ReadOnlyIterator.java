/*
 * Base for read-only iterators: subclasses supply hasNext and next, and remove is closed to them.
 */
package app.auth;

import java.util.Iterator;

/**
 * Iterator whose remove always throws.
 */
public abstract class ReadOnlyIterator<E> implements Iterator<E> {
    protected ReadOnlyIterator() {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
