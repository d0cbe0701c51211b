package app.auth;

import java.util.Map;

/**
 * Map kinds.
 */
final class MapTypes {
    private MapTypes() {
    }

    /** A map whose values are unique too, so it can be looked up from value to key. */
    interface KeyValue<K, V> extends Map<K, V> {
        KeyValue<V, K> inverse();
    }
}
