/*
 * Holds one key–value pair; lookups compare with the key's equals. inverse builds a swapped map
 * once and links the two so each returns the other.
 */
package app.auth;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Bimap of exactly one entry.
 */
final class SingletonConstantBiMap<K, V> extends ConstantBiMap<K, V> {
    final transient K singleKey;
    final transient V singleValue;
    private transient SingletonConstantBiMap<V, K> inverse;

    SingletonConstantBiMap(K key, V value) {
        // Key and value are checked together before being stored.
        ScrollIndicatorRunnable.checkEntryNotNull(key, value);
        this.singleKey = key;
        this.singleValue = value;
    }

    @Override
    final Map.Entry<K, V>[] entryArray() {
        return new Map.Entry[]{new AbstractMap.SimpleImmutableEntry<>(singleKey, singleValue)};
    }

    @Override
    public final V get(Object key) {
        // A null or different key gives null.
        return singleKey.equals(key) ? singleValue : null;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final ConstantBiMap<V, K> inverse() {
        // The inverse is cached, and the new map points back here, so inverse().inverse() returns
        // this map without another allocation.
        SingletonConstantBiMap<V, K> result = inverse;
        if (result == null) {
            result = new SingletonConstantBiMap<>(singleValue, singleKey);
            result.inverse = this;
            inverse = result;
        }
        return result;
    }
}
