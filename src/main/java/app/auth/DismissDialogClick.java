/*
 * Closes the given AlertDialog when its button is clicked; the setup activity attaches it to the
 * close button of the remember-me notice.
 */
package app.auth;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClick implements View.OnClickListener {
    private PasswordSetupActivity activity;
    private AlertDialog dialog;

    DismissDialogClick(PasswordSetupActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
