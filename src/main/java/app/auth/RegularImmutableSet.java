/*
 * Answers membership by probing a hash table built elsewhere, while size, iteration and toArray
 * read the ordered element array. The hash code is stored rather than recomputed.
 */
package app.auth;

import java.util.Arrays;

/**
 * Set of two or more elements: the elements in order, their hash sum and the open-addressing
 * table that EntrySetView's HashBuilder filled.
 */
final class RegularImmutableSet<E> extends EntrySetView<E> {
    static final RegularImmutableSet EMPTY = new RegularImmutableSet<>(new Object[0], 0, new Object[0], 0);
    private final transient Object[] elements;
    private final transient int hashCode;
    private final transient Object[] table;
    private final transient int mask;

    RegularImmutableSet(Object[] elements, int hashCode, Object[] table, int mask) {
        this.elements = elements;
        this.hashCode = hashCode;
        this.table = table;
        this.mask = mask;
    }

    @Override
    public final boolean contains(Object target) {
        // The empty table is checked first, because masking into a zero-length array would fail.
        if (target == null || table.length == 0) {
            return false;
        }
        int hash = target.hashCode();
        // Mixes the element's hash with a multiply, a 15-bit rotation and a second multiply, each
        // product cut to its low 32 bits. Probing then steps through successive slots, wrapping
        // around through mask.
        for (int probe = (int) (Integer.rotateLeft((int) (hash * -862048943L), 15) * 461845907L); ; probe++) {
            Object candidate = table[probe & mask];
            // An empty slot ends the search, so the table must keep at least one empty slot for a
            // missing target to return false.
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(target)) {
                return true;
            }
        }
    }

    @Override
    public final int size() {
        return elements.length;
    }

    @Override
    final ReadOnlyIterator<E> elementIterator() {
        return (ReadOnlyIterator<E>) ImmutableCollection.asImmutableList(elements, elements.length).readOnlyIterator();
    }

    @Override
    public final Object[] toArray() {
        // Returns a copy, so callers cannot change the set's own array.
        return Arrays.copyOf(elements, elements.length);
    }

    @Override
    final boolean isHashCodeFast() {
        return true;
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }
}
