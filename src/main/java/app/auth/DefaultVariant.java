package app.auth;

/**
 * A rounded corner of the given radius.
 */
public final class DefaultVariant extends ShapeVariant {
    public DefaultVariant(float radius) {
        super(radius);
    }
}
