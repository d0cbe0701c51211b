/*
 * Gives subclasses a complete read-only List from size and get alone: searches, iterators,
 * sublists, equality and hashing are all written in terms of those two calls. Every mutator is
 * final and throws, and the list iterator inherits the throwing remove. Sublists are copied into a
 * new immutable list instead of viewing this one. Serialization writes the elements as a plain
 * array, which is rebuilt into an immutable list on reading.
 */
package app.auth;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Immutable list: indexed reads, list equality, every mutator throws.
 */
public abstract class ReadOnlyList<E> extends CollectionSource<E> implements List<E>, RandomAccess {
    ReadOnlyList() {
    }

    @Override
    public ReadOnlyIterator<E> readOnlyIterator() {
        return listIterator();
    }

    @Override
    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    public int indexOf(Object object) {
        // A null target is never searched for, so contains(null) gives false and indexOf(null)
        // gives -1.
        if (object != null) {
            for (int i = 0, n = size(); i < n; i++) {
                if (object.equals(get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object object) {
        if (object != null) {
            // Scans from the end, so for [a, b, a] this returns 2 where indexOf returns 0.
            for (int i = size() - 1; i >= 0; i--) {
                if (object.equals(get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public final ReadOnlyList<E> asList() {
        return this;
    }

    @Override
    public ListReadOnlyIterator listIterator() {
        return new ListReadOnlyIterator(0);
    }

    @Override
    public ListReadOnlyIterator listIterator(int index) {
        // index may equal size(); the iterator then starts after the last element, where only
        // previous() returns anything.
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException("index " + index + " size " + size());
        }
        return new ListReadOnlyIterator(index);
    }

    @Override
    public ReadOnlyList<E> subList(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex > size() || fromIndex > toIndex) {
            throw new IndexOutOfBoundsException(fromIndex + ".." + toIndex + " of " + size());
        }
        // Copies the range, so the sublist never depends on this list afterwards; subList(1, 3) of
        // [a, b, c, d] copies b and c into a two-element array.
        Object[] elements = new Object[toIndex - fromIndex];
        for (int i = fromIndex; i < toIndex; i++) {
            elements[i - fromIndex] = get(i);
        }
        return ImmutableCollection.asImmutableList(elements, elements.length);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof List)) {
            return false;
        }
        List<?> other = (List<?>) object;
        // Sizes are compared first, so the loop below never asks get for an index past the end.
        if (other.size() != size()) {
            return false;
        }
        int i = 0;
        for (Object element : other) {
            if (!get(i++).equals(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0, n = size(); i < n; i++) {
            // Uses the formula that List.hashCode specifies, so this list hashes like any equal
            // java.util list; [x] gives 31 + x.hashCode().
            hash = 31 * hash + get(i).hashCode();
        }
        return hash;
    }

    @Override
    Object writeReplace() {
        // Serializes only the elements, as a plain array; SerializedForm.readResolve turns them
        // back into an immutable list.
        return new SerializedForm(toArray());
    }

    @Override
    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection<? extends E> newElements) {
        throw new UnsupportedOperationException();
    }

    final class ListReadOnlyIterator extends ReadOnlyIterator<E> implements ListIterator<E> {
        /**
         * Cursor between elements: next() reads at position and then moves right, while previous()
         * moves left and then reads.
         */
        private int position;

        ListReadOnlyIterator(int position) {
            this.position = position;
        }

        @Override
        public boolean hasNext() {
            return position < size();
        }

        @Override
        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return get(position++);
        }

        @Override
        public boolean hasPrevious() {
            return position > 0;
        }

        @Override
        public E previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            return get(--position);
        }

        @Override
        public int nextIndex() {
            return position;
        }

        @Override
        public int previousIndex() {
            return position - 1;
        }

        @Override
        public void set(E e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(E e) {
            throw new UnsupportedOperationException();
        }
    }

    static final class SerializedForm implements Serializable {
        private final Object[] elements;

        SerializedForm(Object[] elements) {
            this.elements = elements;
        }

        final Object readResolve() {
            // Clones the deserialized array before handing it over, so the new list gets its own
            // copy.
            return ImmutableCollection.asImmutableList(elements.clone(), elements.length);
        }
    }
}
