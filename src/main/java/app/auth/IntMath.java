package app.auth;

import java.math.RoundingMode;

/**
 * Integer logarithms, handed on to Guava.
 */
final class IntMath {
    private IntMath() {
    }

    static int log2(int x, RoundingMode mode) {
        return com.google.common.math.IntMath.log2(x, mode);
    }
}
