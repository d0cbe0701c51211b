package app.auth;

import com.google.common.base.Preconditions;

/**
 * Immutable list; asImmutableList makes one over the first elements of an array.
 */
public abstract class ImmutableCollection<E> extends ReadOnlyList<E> {
    ImmutableCollection() {
    }

    /** Wraps the first length elements of the array, which the caller no longer writes. */
    static <E> ImmutableCollection<E> asImmutableList(Object[] elements, int length) {
        for (int i = 0; i < length; i++) {
            Preconditions.checkNotNull(elements[i], "at index %s", i);
        }
        return new ArrayList<>(elements, length);
    }

    static final class ArrayList<E> extends ImmutableCollection<E> {
        private final Object[] elements;
        private final int length;

        ArrayList(Object[] elements, int length) {
            this.elements = elements;
            this.length = length;
        }

        @Override
        public E get(int index) {
            Preconditions.checkElementIndex(index, length);
            return (E) elements[index];
        }

        @Override
        public int size() {
            return length;
        }
    }
}
