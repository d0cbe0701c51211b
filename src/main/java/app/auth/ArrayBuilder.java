package app.auth;

/**
 * Growth of the arrays that builders fill.
 */
final class ArrayBuilder {
    private ArrayBuilder() {
    }

    /** Grows by half plus one, or to the next power of two that holds minCapacity. */
    static int expandedCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity < 0) {
            throw new AssertionError("cannot store more than MAX_VALUE elements");
        }
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) {
            newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
        }
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        }
        return newCapacity;
    }
}
