package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "help": closes the drawer and opens HelpActivity.
 */
final class LicenseMainActivity$21 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$21(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        LicenseMainActivity.access$3300(activity, new Intent(activity, HelpActivity.class));
    }
}
