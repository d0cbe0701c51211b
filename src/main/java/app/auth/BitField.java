/*
 * Copies a zxing BitArray's words and size, so bits can be read by index, rebuilt into a fresh
 * BitArray, or printed as one 'X' or '.' per bit.
 */
package app.auth;

import com.google.zxing.common.BitArray;

/**
 * The data bits of an expanded RSS symbol: bit i is bit i % 32 of bits[i / 32].
 */
public final class BitField {
    final int[] bits;
    final int size;

    public BitField(BitArray array) {
        this.bits = array.getBitArray().clone();
        this.size = array.getSize();
    }

    /**
     * Index 37 reads word 37 / 32 = 1, bit 37 & 31 = 5; there is no check against size.
     */
    public final boolean get(int index) {
        return (bits[index / 32] & 1 << (index & 31)) != 0;
    }

    final BitArray toBitArray() {
        BitArray array = new BitArray(size);
        for (int i = 0; i < size; i++) {
            if (get(i)) {
                array.set(i);
            }
        }
        return array;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            builder.append(get(i) ? 'X' : '.');
        }
        return builder.toString();
    }
}
