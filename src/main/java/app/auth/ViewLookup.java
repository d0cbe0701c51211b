package app.auth;

/**
 * Finds what stands under an id, such as a view by its view id.
 */
public interface ViewLookup {
    Object get(int id);
}
