/*
 * Read-only map base whose subclasses supply an ordered entry array and a get lookup. Size,
 * iteration, toString and the entry-set hash all read that array. The key set, entry set and
 * values collection are made on first request and then reused from transient fields. Equality and
 * hashing go through the entry set, so any Map holding equal entries compares equal, and every
 * mutator throws. Maps are made by a BuilderBase subclass that keeps entries in insertion order.
 * Serialization goes through SerializedForm, which stores keys and values and replays them into a
 * builder.
 */
package app.auth;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Immutable map: its entries in order in an array, key set, entry set and values built on first
 * use and cached, every mutator throws, and it serializes as its keys and values.
 */
public abstract class AbstractMultiMap<K, V> implements Map<K, V>, Serializable {
    transient EntrySetView<K> entrySetView;
    transient ReadOnlySet<Map.Entry<K, V>> cachedEntrySet;
    private transient CollectionSource<V> valuesCache;

    AbstractMultiMap() {
    }

    /** The entries in order. */
    abstract Map.Entry<K, V>[] entryArray();

    @Override
    public int size() {
        return entryArray().length;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // A key counts as present only when get returns non-null for it, so this depends on stored
        // values never being null.
        return get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        return valueSet().contains(value);
    }

    ReadOnlySet<Map.Entry<K, V>> createEntrySet() {
        return new EntryArraySet<>(this);
    }

    /** The key set. */
    EntrySetView<K> createEntrySetView() {
        Map.Entry<K, V>[] entries = entryArray();
        Object[] keys = new Object[entries.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = entries[i].getKey();
        }
        return EntrySetView.construct((K[]) keys);
    }

    /** The values. */
    CollectionSource<V> createEntries() {
        return new ImmutableMapValues<>(this);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // The field is read once into a local so the null test and the returned value agree; the
        // first call stores the new view and later calls get that same instance.
        ReadOnlySet<Map.Entry<K, V>> entrySet = cachedEntrySet;
        return entrySet == null ? (cachedEntrySet = createEntrySet()) : entrySet;
    }

    @Override
    public Set<K> keySet() {
        EntrySetView<K> keySet = entrySetView;
        return keySet == null ? (entrySetView = createEntrySetView()) : keySet;
    }

    public CollectionSource<V> valueSet() {
        CollectionSource<V> values = valuesCache;
        return values == null ? (valuesCache = createEntries()) : values;
    }

    @Override
    public Collection<V> values() {
        return valueSet();
    }

    @Override
    public final V put(K key, V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final V remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object object) {
        // The test delegates to entry-set equality, the same basis hashCode uses, so maps that
        // compare equal also hash equally whatever their class or order.
        return object == this || object instanceof Map && entrySet().equals(((Map<?, ?>) object).entrySet());
    }

    @Override
    public int hashCode() {
        return entrySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<K, V> entry : entryArray()) {
            // The builder holds only "{" before the first entry, so a length above 1 means an
            // entry was already written; entries a=1 and b=2 give {a=1, b=2}.
            builder.append(builder.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.append('}').toString();
    }

    /**
     * Java serialization calls this to substitute another object; here it throws, so instances
     * serialize only when a subclass overrides it, for example with one returning a
     * SerializedForm.
     */
    Object writeReplace() {
        throw new UnsupportedOperationException("serialized by subclasses");
    }

    /** The entry set over the map's entry array. */
    static final class EntryArraySet<K, V> extends ReadOnlySet<Map.Entry<K, V>> {
        private final AbstractMultiMap<K, V> map;

        EntryArraySet(AbstractMultiMap<K, V> map) {
            this.map = map;
        }

        @Override
        public final int size() {
            return map.size();
        }

        @Override
        public final boolean contains(Object object) {
            // Membership means the entry's key maps, through get rather than a scan of the array,
            // to a value equal to the entry's value.
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Object value = map.get(((Map.Entry<?, ?>) object).getKey());
            return value != null && value.equals(((Map.Entry<?, ?>) object).getValue());
        }

        @Override
        final ReadOnlyIterator<Map.Entry<K, V>> elementIterator() {
            // The iterator takes the array once and walks it by index; next past the end throws
            // NoSuchElementException, as Iterator requires.
            final Map.Entry<K, V>[] entries = map.entryArray();
            return new ReadOnlyIterator<Map.Entry<K, V>>() {
                private int index;

                @Override
                public boolean hasNext() {
                    return index < entries.length;
                }

                @Override
                public Map.Entry<K, V> next() {
                    if (index >= entries.length) {
                        throw new NoSuchElementException();
                    }
                    return entries[index++];
                }
            };
        }

        @Override
        public final int hashCode() {
            return map.hashCodeOfEntries();
        }
    }

    /**
     * The sum of each entry's hash is the Set hash rule, so equal entry sets hash alike; integer
     * overflow just wraps.
     */
    final int hashCodeOfEntries() {
        int hash = 0;
        for (Map.Entry<K, V> entry : entryArray()) {
            hash += entry.hashCode();
        }
        return hash;
    }

    /** The keys and values of a map, rebuilt through a builder when read back. */
    abstract static class SerializedForm implements Serializable {
        private final Object[] keys;
        private final Object[] values;

        SerializedForm(AbstractMultiMap<?, ?> map) {
            Map.Entry<?, ?>[] entries = map.entryArray();
            keys = new Object[entries.length];
            values = new Object[entries.length];
            for (int i = 0; i < entries.length; i++) {
                keys[i] = entries[i].getKey();
                values[i] = entries[i].getValue();
            }
        }

        abstract Object readResolve();

        /**
         * The pairs are replayed in stored order, so the rebuilt map keeps the original order, and
         * put's checks run again on every pair.
         */
        final Object createFromBuilder(BuilderBase<Object, Object> builder) {
            for (int i = 0; i < keys.length; i++) {
                builder.put(keys[i], values[i]);
            }
            return builder.build();
        }
    }

    /** Collects entries in order; build makes the map. */
    public abstract static class BuilderBase<K, V> {
        /**
         * The array starts with room for four entries, so the fifth put copies into a larger one.
         */
        Map.Entry<K, V>[] entries = new Map.Entry[4];
        int size;
        /** Set once build has handed entries to a map, so later puts copy it first. */
        boolean entriesShared;

        public BuilderBase<K, V> put(K key, V value) {
            ScrollIndicatorRunnable.checkEntryNotNull(key, value);
            // Copying when entriesShared is set keeps a built map's array from being overwritten
            // by later puts; the new length comes from ArrayBuilder.expandedCapacity given the
            // current length and the size + 1 slots needed.
            if (size == entries.length || entriesShared) {
                entries = Arrays.copyOf(entries, ArrayBuilder.expandedCapacity(entries.length, size + 1));
                entriesShared = false;
            }
            entries[size++] = new AbstractMap.SimpleImmutableEntry<>(key, value);
            return this;
        }

        public abstract AbstractMultiMap<K, V> build();
    }
}
