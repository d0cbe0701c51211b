package app.auth;

import android.view.View;

/**
 * Drawer item "user guide": closes the drawer and opens the guide through
 * StartActivityClickListener.
 */
final class LicenseMainActivity$5 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$5(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        new StartActivityClickListener(activity).onClick(view);
    }
}
