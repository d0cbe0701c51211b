package app.auth;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Passes the fingerprint reader's answers to the controller of the running scan.
 */
public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    private final FingerprintController controller;

    public FingerprintAuthCallback(FingerprintController controller) {
        this.controller = controller;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        controller.onSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        controller.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        controller.onHelp(helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        controller.onError(errString);
    }
}
