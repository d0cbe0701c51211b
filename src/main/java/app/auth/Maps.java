package app.auth;

/**
 * Sizing of hash-based collections.
 */
final class Maps {
    private Maps() {
    }

    /** A HashMap or HashSet capacity that holds expectedSize entries without growing. */
    static int expectedCapacity(int expectedSize) {
        if (expectedSize < 3) {
            ScrollIndicatorRunnable.checkNonnegative(expectedSize, "expectedSize");
            return expectedSize + 1;
        }
        if (expectedSize < 1 << 30) {
            return (int) (expectedSize / 0.75f + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
