package app.auth;

import com.google.zxing.pdf417.PDF417Common;

import java.util.Collection;

/**
 * The PDF417 symbol table, from zxing.
 */
final class PatternTable {
    /** Every valid 17-module symbol pattern, sorted. */
    static final int[] codes = PDF417Common.SYMBOL_TABLE;

    private PatternTable() {
    }

    /** The codeword of a symbol pattern, or -1 when it is none. */
    static int indexOf(int symbol) {
        return PDF417Common.getCodeword(symbol);
    }

    static int[] toArray(Collection<Integer> values) {
        return PDF417Common.toIntArray(values);
    }
}
