package app.auth;

/**
 * How a shape's corner is drawn, and its size.
 */
public abstract class ShapeVariant {
    public final float size;

    ShapeVariant(float size) {
        this.size = size;
    }
}
