/*
 * Runs the continue button of the weak-password dialog. It reads the password from the setup
 * activity's field, sets the vault's staged status to -1, queues a SetupTask with
 * EventBus.runInBackground and closes the dialog, the same steps the next button takes for a
 * strong password.
 */
package app.auth;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmDialogClick implements View.OnClickListener {
    private PasswordSetupActivity activity;
    private AlertDialog dialog;

    ConfirmDialogClick(PasswordSetupActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        VaultManager profileDataStore = VaultManager.getInstance();
        String pwd = activity.passwordField.input.getText().toString();
        profileDataStore.stagedState.status = -1;
        EventBus.runInBackground(new ProfileDataStore.SetupTask(profileDataStore, pwd));
        dialog.dismiss();
    }
}
