package app.auth;

/**
 * When the rate prompt repeats after the first interval: every interval, or at each doubling.
 */
final class RateMode {
    static final int INTERVAL = 0;
    static final int EXPONENTIAL = 1;

    private RateMode() {
    }
}
