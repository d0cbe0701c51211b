package app.auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Asks the device's fingerprint reader whether it is there and has fingerprints enrolled.
 */
public final class FingerprintSupport {
    final Context context;

    public FingerprintSupport(Context context) {
        this.context = context;
    }

    private FingerprintManager manager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            return null;
        }
        return context.getSystemService(FingerprintManager.class);
    }

    public boolean isHardwareDetected() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager manager = manager();
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /** The crypto object a scan unlocks: a cipher here; signature and mac stay empty. */
    public static final class CryptoHolder {
        final Cipher cipher;
        final Signature signature;
        final Mac mac;

        public CryptoHolder(Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }
    }
}
