package app.auth;

/**
 * @param <K> key type
 * @param <V> value type
 */
abstract class AbstractPairMap<K, V> extends AbstractMultiMap<K, V> {
}
