package app.auth;

import android.content.Intent;

import com.fsecure.key.mainscreens.ActivityMain;

/**
 * After the "cannot decrypt local data" snackbar: back to the master password screen, closing
 * this one.
 */
final class DecryptFailedSnackbarCallback extends AppSnackbar.Callback {
    private final LicenseMainActivity activity;

    DecryptFailedSnackbarCallback(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed() {
        activity.startActivity(new Intent(activity, ActivityMain.class));
        PermissionChecker.check(activity);
    }
}
