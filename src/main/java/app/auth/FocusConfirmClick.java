/*
 * Runs the change button of the weak-password dialog: it moves focus back to the setup activity's
 * password input so the user can edit it, then closes the dialog.
 */
package app.auth;

import android.app.AlertDialog;
import android.view.View;

final class FocusConfirmClick implements View.OnClickListener {
    private PasswordSetupActivity activity;
    private AlertDialog dialog;

    FocusConfirmClick(PasswordSetupActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.passwordField.input.requestFocus();
        dialog.dismiss();
    }
}
