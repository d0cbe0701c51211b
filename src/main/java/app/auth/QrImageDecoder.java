package app.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * Reads the text of a QR code in a picture (zxing's QR reader).
 */
public final class QrImageDecoder {
    /** Pictures are scaled down until their longer side is at most this many pixels. */
    static final int MAX_SIDE = 1024;

    public final String text;

    public QrImageDecoder(String text) {
        this.text = text.trim();
    }

    /** The power-of-two sample size that brings the bounds read into options to MAX_SIDE. */
    public static int calculateSampleSize(BitmapFactory.Options options) {
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** The text of the QR code in bitmap, or "" when it holds none. */
    public static String decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image).getText();
        } catch (ReaderException e) {
            // A picture of the code alone is read once more as such
            try {
                return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            } catch (ReaderException pure) {
                return "";
            }
        }
    }

    /** The picture could not be read or holds no QR code. */
    public static final class DecodeException extends Exception {
    }
}
