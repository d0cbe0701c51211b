/*
 * Holds a fixed bimap as an ordered entry array plus two hash maps, one for each direction. create
 * checks and fills all three. get reads the key map, and inverse reuses the same two maps with
 * their roles swapped.
 */
package app.auth;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Bimap of two or more entries, or none: lookups both ways through hash maps, entries in order.
 */
final class RegularConstantBiMap<K, V> extends ConstantBiMap<K, V> {
    static final RegularConstantBiMap EMPTY = new RegularConstantBiMap<>(new Map.Entry[0], new HashMap<>(), new HashMap<>());
    private final transient Map.Entry<K, V>[] entries;
    private final transient Map<K, V> byKey;
    private final transient Map<V, K> byValue;
    private transient RegularConstantBiMap<V, K> inverse;

    private RegularConstantBiMap(Map.Entry<K, V>[] entries, Map<K, V> byKey, Map<V, K> byValue) {
        this.entries = entries;
        this.byKey = byKey;
        this.byValue = byValue;
    }

    /** A bimap of the first n entries; a key or a value given twice is refused. */
    static <K, V> RegularConstantBiMap<K, V> create(int n, Map.Entry<K, V>[] entryArray) {
        // Keeps only the first n entries, so the caller's array may be longer than the map.
        Map.Entry<K, V>[] entries = Arrays.copyOf(entryArray, n);
        Map<K, V> byKey = new HashMap<>(Maps.expectedCapacity(n));
        Map<V, K> byValue = new HashMap<>(Maps.expectedCapacity(n));
        for (Map.Entry<K, V> entry : entries) {
            ScrollIndicatorRunnable.checkEntryNotNull(entry.getKey(), entry.getValue());
            // put returns the previous value, so a non-null result marks a key seen before.
            if (byKey.put(entry.getKey(), entry.getValue()) != null) {
                throw new IllegalArgumentException("Multiple entries with same key: " + entry.getKey());
            }
            // The same test for values: entries (a, 1) and (b, 1) pass the key check but fail
            // here, naming value 1.
            if (byValue.put(entry.getValue(), entry.getKey()) != null) {
                throw new IllegalArgumentException("Multiple entries with same value: " + entry.getValue());
            }
        }
        return new RegularConstantBiMap<>(entries, byKey, byValue);
    }

    @Override
    final Map.Entry<K, V>[] entryArray() {
        return entries;
    }

    @Override
    public final V get(Object key) {
        return key == null ? null : byKey.get(key);
    }

    @Override
    public final ConstantBiMap<V, K> inverse() {
        RegularConstantBiMap<V, K> result = inverse;
        if (result == null) {
            // Built once, on the first call. The entries are swapped into new immutable pairs,
            // while the two hash maps are shared rather than copied, with their roles exchanged.
            Map.Entry<V, K>[] swapped = new Map.Entry[entries.length];
            for (int i = 0; i < entries.length; i++) {
                swapped[i] = new AbstractMap.SimpleImmutableEntry<>(entries[i].getValue(), entries[i].getKey());
            }
            result = new RegularConstantBiMap<>(swapped, byValue, byKey);
            // Linking back means inverse().inverse() returns this map itself instead of building a
            // third one.
            result.inverse = this;
            inverse = result;
        }
        return result;
    }
}
