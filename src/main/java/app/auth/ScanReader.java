package app.auth;

import com.google.zxing.oned.OneDReader;

/**
 * Row-by-row barcode reader on top of zxing's one-dimensional reader.
 */
public abstract class ScanReader extends OneDReader {
    /**
     * How far the run lengths are from the pattern, as a share of the total width, or
     * Float.POSITIVE_INFINITY when one run is off by more than maxIndividualVariance.
     */
    protected static float patternMatchScore(int[] counters, int[] pattern, float maxIndividualVariance) {
        return patternMatchVariance(counters, pattern, maxIndividualVariance);
    }
}
