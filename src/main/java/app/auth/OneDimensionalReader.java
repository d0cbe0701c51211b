/*
 * Base for one-dimensional scan readers. It holds per-instance counter and score buffers and
 * offers static helpers: pick the first table row whose match score falls under a fixed bound,
 * nudge the counter at the highest or lowest score by one, and check that four counters meet a
 * ratio rule and a width-spread rule.
 */
package app.auth;

public abstract class OneDimensionalReader extends ScanReader {
    protected final int[] startCounts;
    protected final int[] patternCounts;
    protected final float[] startScores;
    protected final float[] bestScores;
    protected final int[] endCounts;
    protected final int[] lastCounts;


    /**
     * Buffers are allocated once per reader so subclasses can refill them on each pass instead of
     * allocating.
     */
    protected OneDimensionalReader() {
        this.startCounts = new int[4];
        this.patternCounts = new int[8];
        this.startScores = new float[4];
        this.bestScores = new float[4];
        this.endCounts = new int[4];
        this.lastCounts = new int[4];
    }

    // Returns the index of the first pattern that matches the counters closely enough.
    protected static int decodePattern(int[] state, int[][] isoSet) throws ReaderException {
        // Rows are tried in table order, so the first row under the bound wins even if a later row
        // scores lower; if no row passes, the exception from ReaderException.getInstance() is
        // thrown.
        for (int i = 0; i < isoSet.length; i++) {
            if (patternMatchScore(state, isoSet[i], 0.45f) < 0.2f) {
                return i;
            }
        }
        throw ReaderException.getInstance();
    }

    /**
     * The loop runs over counters.length but reads scores, so scores must be at least as long as
     * counters. Ties keep the earlier index because only a strictly greater score moves it.
     */
    protected static void incrementBestIndex(int[] counters, float[] scores) {
        int maxIndex = 0;
        float max = scores[0];
        for (int i = 1; i < counters.length; i++) {
            if (scores[i] > max) {
                max = scores[i];
                maxIndex = i;
            }
        }
        counters[maxIndex]++;
    }

    /**
     * Mirror of incrementBestIndex: the counter at the lowest score is decremented, with ties
     * keeping the earlier index.
     */
    protected static void decrementBestIndex(int[] counters, float[] scores) {
        int maxIndex = 0;
        float max = scores[0];
        for (int i = 1; i < counters.length; i++) {
            if (scores[i] < max) {
                max = scores[i];
                maxIndex = i;
            }
        }
        counters[maxIndex]--;
    }

    protected static boolean isValidPattern(int[] counters) {
        int firstTwoSum = counters[0] + counters[1];
        int sum = firstTwoSum + counters[2] + counters[3];
        // If all four counts are zero, the float division yields NaN, both range comparisons fail,
        // and the method returns false.
        float ratio = (float) firstTwoSum / sum;

        // Example: counters {10, 9, 2, 2} give 19 / 23 ≈ 0.826, inside the range; max 10 < 10 × 2
        // = 20, so the result is true.
        if (ratio >= 0.79166667f && ratio <= 0.892857142f) {
            // The widest element must be narrower than ten times the narrowest one.
            int max = 0x80000000;
            int min = 0x7FFFFFFF;
            // Unlike the sums above, this scan covers every element of counters, not just the
            // first four.
            for (int i = counters.length; i > 0; ) {
               i -= 1;
                int counter = counters[i];
                if (counter > max) {
                    max = counter;
                }
                if (counter < min) {
                    min = counter;
                }
            }
            if (max < 10 * min) {
                return true;
            }
        }
        return false;
    }
}
