/*
 * Implements an immutable set without nulls. Its elements are kept in an array in first-insertion
 * order and located through an open-addressing hash table with linear probing. The factories
 * return a shared empty instance, a singleton, or the result of running the elements through a
 * builder. HashBuilder fills a power-of-two table. When a probe run grows too long, or rebuild
 * finds clustering, it hands its elements to RegularBuilder, which uses a java.util.HashSet
 * instead. Builder.add returns the builder to keep using, which may be a replacement, so callers
 * must reassign it. Serialization writes only the elements and reads them back through construct.
 */
package app.auth;

import android.support.v4.media.session.ParcelableVolumeInfo$2;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class EntrySetView<E> extends AbstractValueCollection<E> implements Set<E> {
    /**
     * Cached list view, created by asList on first call. It is transient, so it is never written
     * when the set is serialized.
     */
    transient ImmutableCollection<E> asList;

    @Override
    public Iterator iterator() {
        return this.elementIterator();
    }

    public static <E> EntrySetView<E> empty() {
        // One shared EMPTY instance serves every element type; the unchecked cast holds because it
        // has no elements.
        return (EntrySetView<E>) RegularImmutableSet.EMPTY;
    }

    public static <E> EntrySetView<E> of(E e) {
        return new SingletonImmutableSet<>(e);
    }

    /**
     * Lengths 0 and 1 return without building a table. Longer arrays are cloned and each element
     * is added to a HashBuilder, where a null throws NullPointerException through checkNotNull and
     * duplicates are dropped. For example, two equal elements end at size 1, so build returns a
     * singleton.
     */
    public static <E> EntrySetView<E> construct(E[] elements) {
        switch (elements.length) {
            case 0: {
                return (EntrySetView<E>) RegularImmutableSet.EMPTY;
            }
            case 1: {
                E element = elements[0];
                return new SingletonImmutableSet<>(element);
            }
            default: {
                int length = elements.length;
                E[] copy = elements.clone();
                switch (length) {
                    case 0: {
                        return (EntrySetView<E>) RegularImmutableSet.EMPTY;
                    }
                    case 1: {
                        E element = copy[0];
                        return new SingletonImmutableSet<>(element);
                    }
                    default: {
                        Builder<E> builder = new HashBuilder<>();
                        for (int i = 0; i < length; i++) {
                            // add may return a RegularBuilder in place of this one, which is why
                            // the result is reassigned.
                            builder = builder.add(Preconditions.checkNotNull(copy[i]));
                        }
                        // rebuild may shrink the table or switch to a RegularBuilder before build
                        // creates the set.
                        return builder.rebuild().build();
                    }
                }
            }
        }
    }

    EntrySetView() {
    }

    boolean isHashCodeFast() {
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Hash codes serve as a quick rejection only when both sides report fast hash codes. This
        // class reports false unless a subclass overrides isHashCodeFast.
        if (object instanceof EntrySetView && this.isHashCodeFast() && ((EntrySetView) object).isHashCodeFast() && this.hashCode() != object.hashCode()) {
            return false;
        }
        return ParcelableVolumeInfo$2.equalsImpl(this, object);
    }

    @Override
    public int hashCode() {
        return ParcelableVolumeInfo$2.hashCodeImpl(this);
    }

    @Override
    public final ImmutableCollection<E> asList() {
        ImmutableCollection<E> immutableCollection = this.asList;
        if (immutableCollection == null) {
            this.asList = this.createAsList();
            return this.asList;
        }
        return immutableCollection;
    }

    ImmutableCollection<E> createAsList() {
        return new ImmutableAsList<>(this, this.toArray());
    }

    @Override
    Object writeReplace() {
        // Only the element array is written, so neither the hash table nor the cached list is
        // serialized.
        return new SerializedForm(this.toArray());
    }

    /**
     * Places the first count elements into a new table of tableSize slots by linear probing.
     * tableSize must be a power of two for the mask to work, and the elements must be non-null.
     * The table needs at least count slots, or the inner loop never ends.
     */
    static Object[] buildHashTable(int tableSize, Object[] elements, int count) {
        Object[] table = new Object[tableSize];
        int mask = table.length - 1;
        int index = 0;
        while (index < count) {
            Object element = elements[index];
            // Spread the hash code bits before masking
            int probe = (int) (Integer.rotateLeft((int) (element.hashCode() * -862048943L), 15) * 461845907L);
            while (true) {
                int slot = probe & mask;
                if (table[slot] == null) {
                    table[slot] = element;
                    index++;
                    break;
                }
                // The probe is masked on every pass, so running past the last slot wraps around to
                // slot 0.
                probe++;
            }
        }
        return table;
    }

    static int chooseTableSize(int size) {
        int wanted;
        // Starts at the next power of two at or above wanted and doubles until the table is at
        // most 70 percent full. For size 4, highestOneBit(3) << 1 is 4, and 4 * 0.7 is under 4, so
        // the result is 8. For size 10 the result is 16.
        if ((wanted = Math.max(size, 2)) < 751619276) {
            int tableSize;
            for (tableSize = Integer.highestOneBit(wanted - 1) << 1; tableSize * 0.7 < wanted; tableSize <<= 1) {
            }
            return tableSize;
        }
        // Larger sizes get the maximum table of 1073741824 slots. A wanted size of 1073741824 or
        // more throws IllegalArgumentException.
        Preconditions.checkArgument(wanted < 1073741824, "collection too large");
        return 1073741824;
    }

    // True if any run of occupied slots is longer than the allowed probe length.
    static boolean hashFloodingDetected(Object[] table) {
        // maxRun is twelve times log2 of the table length. The UNNECESSARY rounding mode throws
        // ArithmeticException unless the length is a power of two. An 8-slot table allows runs of
        // 36, longer than the table itself, so small tables never report flooding.
        int maxRun = IntMath.log2(table.length, RoundingMode.UNNECESSARY) * 12;
        int start = 0;
        // Measures the run starting at slot 0 first, then the run ending at the last slot. Because
        // probing wraps, their lengths are added and checked as one run.
        while (start < table.length && table[start] != null) {
            if (++start > maxRun) {
                return true;
            }
        }
        int end;
        for (end = table.length - 1; end > start && table[end] != null; end--) {
            if (table.length - 1 - end + start > maxRun) {
                return true;
            }
        }
        start++;
        // Each interior run between the leading and trailing runs is measured on its own, and the
        // count restarts at every empty slot.
        for (; start < end; start++) {
            int runLength = 0;
            for (; start < end && table[start] != null; start++) {
                if (++runLength > maxRun) {
                    return true;
                }
            }
        }
        return false;
    }

    static int hashTableSize(int tableSize) {
        // Applies the same limit as hashFloodingDetected, which HashBuilder uses as its maximum
        // probe count per add: 8 slots give 36 probes, 16 slots give 48.
        return IntMath.log2(tableSize, RoundingMode.UNNECESSARY) * 12;
    }

    static final class RegularBuilder<E>
    extends Builder<E> {
        /**
         * Holds every added element and decides which are duplicates, while contents keeps their
         * order for the list handed to the built set.
         */
        private final Set<Object> hashSet;

        RegularBuilder(Builder<E> builder) {
            super(builder);
            int count = this.size;
            // The copy constructor has already copied contents; this loop indexes its first size
            // entries into the set.
            this.hashSet = new HashSet<>(Maps.expectedCapacity(count));
            for (int i = 0; i < this.size; ++i) {
                this.hashSet.add(this.contents[i]);
            }
        }

        @Override
        final Builder<E> add(E e) {
            Preconditions.checkNotNull(e);
            // HashSet.add returns false for an element already present, which is then ignored. New
            // elements are appended, growing contents through ArrayBuilder.expandedCapacity when
            // it is full.
            if (this.hashSet.add(e)) {
                int newSize = this.size + 1;
                if (newSize > this.contents.length) {
                    int newCapacity = ArrayBuilder.expandedCapacity(this.contents.length, newSize);
                    this.contents = Arrays.copyOf(this.contents, newCapacity);
                }
                this.contents[this.size++] = e;
            }
            return this;
        }

        @Override
        final EntrySetView<E> build() {
            switch (this.size) {
                case 0:
                    return EntrySetView.empty();
                case 1:
                    return EntrySetView.of(this.contents[0]);
                default:
                    // The hash set itself goes to the result, together with a list of the first
                    // size elements; no probing table is built.
                    return new HashBackedImmutableSet<>(this.hashSet, ImmutableCollection.asImmutableList(this.contents, this.size));
            }
        }
    }

    static final class HashBuilder<E>
    extends Builder<E> {
        /**
         * Size above which the table doubles, at 70 percent of its length: 5 for 8 slots, 11 for
         * 16 slots.
         */
        private int expansionThreshold;
        /**
         * Sum of the hash codes of the distinct elements added, wrapping on int overflow, and
         * passed to the built set.
         */
        private int hashCodeSum;
        private Object[] hashTable;
        /**
         * Highest number of probes one add may make before falling back to RegularBuilder.
         */
        private int maxProbes;

        HashBuilder() {
            super();
            // chooseTableSize(4) gives 8, so a new builder starts with 8 slots, a threshold of 5
            // and 36 probes.
            int tableSize = EntrySetView.chooseTableSize(4);
            this.hashTable = new Object[tableSize];
            this.maxProbes = EntrySetView.hashTableSize(tableSize);
            this.expansionThreshold = (int) (tableSize * 0.7);
        }

        @Override
        final Builder<E> add(E e) {
            Preconditions.checkNotNull(e);
            int hashCode = e.hashCode();
            // Spread the hash code bits before masking
            int smeared = (int) (Integer.rotateLeft((int) (hashCode * -862048943L), 15) * 461845907L);
            int mask = this.hashTable.length - 1;
            for (int probe = smeared; probe - smeared < this.maxProbes; probe++) {
                int slot = probe & mask;
                Object existing = this.hashTable[slot];
                if (existing == null) {
                    // An empty slot means the element is new. It is appended to contents, stored
                    // in the slot, and its hash code is added to the sum.
                    int newSize = this.size + 1;
                    if (newSize > this.contents.length) {
                        int newCapacity = ArrayBuilder.expandedCapacity(this.contents.length, newSize);
                        this.contents = Arrays.copyOf(this.contents, newCapacity);
                    }
                    this.contents[this.size++] = e;
                    this.hashTable[slot] = e;
                    this.hashCodeSum += hashCode;
                    // Example: with 8 slots, the sixth distinct element makes size 6, above 5. The
                    // table is rebuilt with 16 slots, a threshold of 11 and 48 probes. At
                    // 1073741824 slots the table stops growing.
                    if (this.size > this.expansionThreshold && this.hashTable.length < 1073741824) {
                        int newTableSize = this.hashTable.length << 1;
                        this.hashTable = EntrySetView.buildHashTable(newTableSize, this.contents, this.size);
                        this.maxProbes = EntrySetView.hashTableSize(newTableSize);
                        this.expansionThreshold = (int) (newTableSize * 0.7);
                    }
                    return this;
                }
                // An equal element already present leaves the builder unchanged, so a duplicate
                // keeps its first position.
                if (existing.equals(e)) {
                    return this;
                }
            }
            // Too many probes: fall back to a HashSet-backed builder
            return new RegularBuilder<>(this).add(e);
        }

        @Override
        final Builder<E> rebuild() {
            int tableSize = EntrySetView.chooseTableSize(this.size);
            // The table is rebuilt smaller only when the chosen size is under half the current
            // length. The table is then checked for over-long runs, and a RegularBuilder takes
            // over if one is found.
            if (tableSize * 2 < this.hashTable.length) {
                this.hashTable = EntrySetView.buildHashTable(tableSize, this.contents, this.size);
            }
            if (EntrySetView.hashFloodingDetected(this.hashTable)) {
                return new RegularBuilder<>(this);
            }
            return this;
        }

        @Override
        final EntrySetView<E> build() {
            switch (this.size) {
                case 0:
                    return EntrySetView.empty();
                case 1:
                    return EntrySetView.of(this.contents[0]);
                default: {
                    // contents is used directly when it is exactly full and is otherwise trimmed
                    // to size. The mask passed is the table length minus one.
                    Object[] elements = this.size == this.contents.length ? this.contents : Arrays.copyOf(this.contents, this.size);
                    return new RegularImmutableSet<>(elements, this.hashCodeSum, this.hashTable, this.hashTable.length - 1);
                }
            }
        }
    }

    abstract static class Builder<E> {
        /**
         * Starts with room for 4 elements; only the first size entries are meaningful.
         */
        E[] contents = (E[]) new Object[4];
        int size = 0;

        Builder() {
        }

        Builder(Builder<E> builder) {
            // Arrays.copyOf gives the new builder its own array, so its writes never reach the old
            // builder's storage.
            this.contents = Arrays.copyOf(builder.contents, builder.contents.length);
            this.size = builder.size;
        }

        abstract Builder<E> add(E element);

        abstract EntrySetView<E> build();

        /**
         * Does nothing by default; HashBuilder overrides it to shrink its table or switch to a
         * RegularBuilder.
         */
        Builder<E> rebuild() {
            return this;
        }
    }

    static final class SerializedForm
    implements Serializable {
        private Object[] elements;

        SerializedForm(Object[] elements) {
            this.elements = elements;
        }

        final Object readResolve() {
            // Goes back through construct, so the restored set is rebuilt from its elements, with
            // nulls rejected and duplicates merged.
            return EntrySetView.construct(this.elements);
        }
    }

}
