package app.auth;

import android.app.Dialog;

/**
 * Window set-up of a dialog before its content is installed.
 */
final class DialogDelegate {
    private final Dialog dialog;

    private DialogDelegate(Dialog dialog) {
        this.dialog = dialog;
    }

    static DialogDelegate create(Dialog dialog, Object callback) {
        return new DialogDelegate(dialog);
    }

    boolean requestWindowFeature(int featureId) {
        return dialog.requestWindowFeature(featureId);
    }
}
