/*
 * Two unrelated roles share the class: instances hold a barcode's text, bytes, points and format
 * plus a metadata map that grows through setMetadata, while the static methods rate passwords
 * through a zxcvbn instance kept in StrengthChecker and built on first use.
 */
package app.auth;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.EnumMap;
import java.util.Map;

/**
 * Rates passwords with zxcvbn (strengthOf, evaluate) and, under the same name, carries a decoded
 * barcode: its text, raw bytes, points, format and metadata.
 */
public final class PasswordStrengthChecker {
    public final String text;
    public final byte[] rawBytes;
    public final ResultPoint[] resultPoints;
    public final BarcodeFormat format;
    /**
     * Keyed by metadata type; setting a type again replaces its earlier value.
     */
    public final Map<ResultMetadataType, Object> metadata = new EnumMap<>(ResultMetadataType.class);

    public PasswordStrengthChecker(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
    }

    public final void setMetadata(ResultMetadataType type, Object value) {
        metadata.put(type, value);
    }

    /** zxcvbn scores 0 and 1 are too weak, 2 is moderate, 3 and 4 are strong. */
    public static PasswordStrengthView.Strength strengthOf(String password) {
        // Null and empty passwords return EMPTY before any zxcvbn instance is built.
        if (password == null || password.isEmpty()) {
            return PasswordStrengthView.Strength.EMPTY;
        }
        if (StrengthChecker.zxcvbn == null) {
            StrengthChecker.zxcvbn = new com.nulabinc.zxcvbn.Zxcvbn();
        }
        // When StrengthChecker.dictionary is set it is passed to measure along with the password;
        // otherwise only the password is scored.
        int score = StrengthChecker.dictionary == null ? StrengthChecker.zxcvbn.measure(password).getScore()
                : StrengthChecker.zxcvbn.measure(password, StrengthChecker.dictionary).getScore();
        if (score <= 1) {
            return PasswordStrengthView.Strength.TOO_WEAK;
        }
        return score == 2 ? PasswordStrengthView.Strength.MODERATE : PasswordStrengthView.Strength.STRONG;
    }

    public static PasswordStrengthView.Strength evaluate(String password) {
        // Gives the same result as strengthOf.
        return strengthOf(password);
    }
}
