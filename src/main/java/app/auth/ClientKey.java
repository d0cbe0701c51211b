package app.auth;

/**
 * Identifies the clients of one API.
 * @param <O> options type
 */
public final class ClientKey<O extends ApiRegistry.ApiOptions> {
}
