package app.auth;

/**
 * A cut corner of the given size.
 */
public final class AlternateVariant extends ShapeVariant {
    public AlternateVariant(float size) {
        super(size);
    }
}
