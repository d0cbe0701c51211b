package app.auth;

/**
 * Options of an API that takes none of its own.
 */
final class DefaultOptions implements ApiRegistry.ApiOptions {
    static final DefaultOptions DEFAULT = new DefaultOptions();
}
