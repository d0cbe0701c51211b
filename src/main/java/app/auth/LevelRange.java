/*
 * A level with a minimum and a maximum, and each bound must lie between 0 and 10 inclusive.
 */
package app.auth;

public final class LevelRange extends BaseLevel {

    public final int minValue;
    public final int maxValue;

    public LevelRange(int level, int min, int max) throws InvalidRangeException {
        super(level);
        // Each bound is checked on its own, so 0 and 10 pass while -1 or 11 throws.
        if (min < 0 || min > 10 || max < 0 || max > 10) {
            throw InvalidRangeException.create();
        }
        this.minValue = min;
        this.maxValue = max;
    }
}
