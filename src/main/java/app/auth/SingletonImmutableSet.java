/*
 * A single non-null element backs size, contains, iteration and hash, with no storage beyond that
 * field.
 */
package app.auth;

import com.google.common.base.Preconditions;

import java.util.NoSuchElementException;

/**
 * Set of exactly one element.
 */
final class SingletonImmutableSet<E> extends EntrySetView<E> {
    final transient E element;

    SingletonImmutableSet(E element) {
        // Guava's checkNotNull throws NullPointerException for null, so element is never null.
        this.element = Preconditions.checkNotNull(element);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final boolean contains(Object target) {
        // A null target compares false.
        return element.equals(target);
    }

    @Override
    final ReadOnlyIterator<E> elementIterator() {
        return new ReadOnlyIterator<E>() {
            private boolean done;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public E next() {
                // The first call to next yields the element; any later call throws, as the
                // Iterator contract requires.
                if (done) {
                    throw new NoSuchElementException();
                }
                done = true;
                return element;
            }
        };
    }

    @Override
    final boolean isHashCodeFast() {
        // The hash is a single element hash call, so it costs constant time.
        return true;
    }

    @Override
    public final int hashCode() {
        // A set's hash is the sum of its elements' hashes, which for one element is that element's
        // own hash.
        return element.hashCode();
    }
}
