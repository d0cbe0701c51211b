/*
 * Handles a drawer item click by closing the main screen's drawers and then starting the master
 * password screen through the activity's start helper.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "change master password": closes the drawer and opens MasterPasswordActivity.
 */
final class MasterPasswordClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    MasterPasswordClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Closes every open drawer panel before the new screen is started.
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        LicenseMainActivity.startNow(activity, new Intent(activity, MasterPasswordActivity.class));
    }
}
