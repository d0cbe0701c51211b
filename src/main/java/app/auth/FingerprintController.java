package app.auth;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import javax.crypto.Cipher;

/**
 * State of one fingerprint scan: shows its outcome in the dialog's label and reports success or
 * a final error to the callback. Errors after a cancel of our own are not reported.
 */
public final class FingerprintController {
    final FingerprintSupport support;
    final ImageView icon;
    final TextView label;
    final Context context;
    final Callback callback;
    Cipher cipher;
    CancelSignal cancellationSignal;
    boolean selfCancelled;

    public FingerprintController(FingerprintSupport support, ImageView icon, TextView label, Context context, Callback callback) {
        this.support = support;
        this.icon = icon;
        this.label = label;
        this.context = context;
        this.callback = callback;
    }

    void onSucceeded() {
        label.setText(R.string.fingerprint_success);
        callback.onAuthenticated();
    }

    void onFailed() {
        label.setText(R.string.fingerprint_not_recognized);
    }

    void onHelp(CharSequence help) {
        label.setText(help);
    }

    void onError(CharSequence error) {
        if (selfCancelled) {
            return;
        }
        label.setText(error);
        callback.onError();
    }

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    public static final class Builder {
        final FingerprintSupport support;

        public Builder(FingerprintSupport support) {
            this.support = support;
        }
    }
}
