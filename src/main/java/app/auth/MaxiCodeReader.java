/*
 * Decodes a MaxiCode symbol from an image that holds nothing but the symbol. It requires the
 * PURE_BARCODE hint, finds the box that encloses all black pixels, samples that box into the fixed
 * 30 by 33 module grid and passes the grid to ZXing's MaxiCode Decoder. The decoded text, raw
 * bytes and error correction level are wrapped in a PasswordStrengthChecker result with no result
 * points. One Decoder instance is reused for every call, and reset has nothing to clear.
 */
package app.auth;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

public final class MaxiCodeReader implements Reader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override
    public final PasswordStrengthChecker decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException, ChecksumException {
        // Without the pure-barcode hint the image is not searched at all; null or missing hints
        // end in NotFoundException.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }
        BitMatrix bitMatrix = image.getBlackMatrix();
        // enclosing rectangle of all set bits
        int left = bitMatrix.getWidth();
        // left and top start past the image edge and right and bottom at -1, so the first set bit
        // moves all four; with no set bit the box stays inverted and is rejected below.
        int top = bitMatrix.getHeight();
        int right = -1;
        int bottom = -1;

        for (int y = 0; y < bitMatrix.getHeight(); y++) {
            for (int x = 0; x < bitMatrix.getRowSize(); x++) {
                // Each int word holds 32 pixels and x counts words, so a pixel's column is (x <<
                // 5) plus its bit index; word 2 with bit 3 set gives column 67.
                int bit = bitMatrix.getRow(y, null).getBitArray()[x];
                if (bit != 0) {
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                    if ((x << 5) < left) {
                        int e = 0;
                        // Shifting left by 31 - e keeps only the bits up to index e, so the loop
                        // stops at the lowest set bit; bit is nonzero here, so it ends.
                        while ((bit << (31 - e)) == 0) {
                            e++;
                        }
                        if ((x << 5) + e < left) {
                            left = (x << 5) + e;
                        }
                    }
                    if ((x << 5) + 31 > right) {
                        int e = 31;
                        // Mirrors the search above from the top: the unsigned shift finds the
                        // highest set bit, counting e down from 31.
                        while ((bit >>> e) == 0) {
                            e--;
                        }
                        if ((x << 5) + e > right) {
                            right = (x << 5) + e;
                        }
                    }
                }
            }
        }
        int[] enclosingRectangle;
        if (right >= left && bottom >= top) {
            enclosingRectangle = new int[4];
            enclosingRectangle[0] = left;
            enclosingRectangle[1] = top;
            // Width and height count both edges, so left 10 and right 19 give a width of 10.
            enclosingRectangle[2] = right - left + 1;
            enclosingRectangle[3] = bottom - top + 1;
        } else {
            enclosingRectangle = null;
        }
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int rectLeft = enclosingRectangle[0];
        int rectTop = enclosingRectangle[1];
        int rectWidth = enclosingRectangle[2];
        int rectHeight = enclosingRectangle[3];
        // sample the symbol into the 30x33 MaxiCode grid; odd rows are shifted by half a module
        BitMatrix sampled = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Each grid row samples the middle of its band: with rectHeight 66, row 0 reads
            // rectTop + (0 + 33) / 33 = rectTop + 1.
            int sourceY = rectTop + (y * rectHeight + rectHeight / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows add half a module width: with rectWidth 60 and x 0, an even row reads
                // offset 1 and row 1 reads (0 + 30 + 30) / 30 = 2.
                int sourceX = rectLeft + (x * rectWidth + rectWidth / 2 + (y & 1) * rectWidth / 2) / 30;
                if (bitMatrix.get(sourceX, sourceY)) {
                    sampled.set(x, y);
                }
            }
        }
        DecoderResult decoderResult = this.decoder.decode(sampled);

        PasswordStrengthChecker result = new PasswordStrengthChecker(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        String ecLevel = decoderResult.getECLevel();
        // The error correction level is attached only when the decoder reported one.
        if (ecLevel != null) {
            result.setMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public final void reset() {
    }
}
