package app.auth;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The fingerprint dialog cannot be cancelled, so Back is taken here: it closes the dialog as
 * "use password" does.
 */
public final class KeyListener implements DialogInterface.OnKeyListener {
    private final FingerprintDialogFragment fragment;

    public KeyListener(FingerprintDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            fragment.dismiss();
        }
        return true;
    }
}
