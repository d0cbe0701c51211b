package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "change master password": closes the drawer and opens MasterPasswordActivity.
 */
final class LicenseMainActivity$1 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$1(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        LicenseMainActivity.access$3300(activity, new Intent(activity, MasterPasswordActivity.class));
    }
}
