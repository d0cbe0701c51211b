package app.auth;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

/**
 * Rates passwords with zxcvbn (strengthOf, evaluate) and, under the same name, carries a decoded
 * barcode: its text, raw bytes, points, format and metadata.
 */
public final class PasswordStrengthChecker extends Result {
    public final String text;

    public PasswordStrengthChecker(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
        super(text, rawBytes, resultPoints, format);
        this.text = text;
    }

    public final void setMetadata(ResultMetadataType type, Object value) {
        putMetadata(type, value);
    }

    /** zxcvbn scores 0 and 1 are too weak, 2 is moderate, 3 and 4 are strong. */
    public static PasswordStrengthView.Strength strengthOf(String password) {
        if (password == null || password.isEmpty()) {
            return PasswordStrengthView.Strength.EMPTY;
        }
        if (StrengthChecker.zxcvbn == null) {
            StrengthChecker.zxcvbn = new com.nulabinc.zxcvbn.Zxcvbn();
        }
        int score = StrengthChecker.dictionary == null ? StrengthChecker.zxcvbn.measure(password).getScore()
                : StrengthChecker.zxcvbn.measure(password, StrengthChecker.dictionary).getScore();
        if (score <= 1) {
            return PasswordStrengthView.Strength.TOO_WEAK;
        }
        return score == 2 ? PasswordStrengthView.Strength.MODERATE : PasswordStrengthView.Strength.STRONG;
    }

    public static PasswordStrengthView.Strength evaluate(String password) {
        return strengthOf(password);
    }
}
