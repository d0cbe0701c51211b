package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "connect devices": closes the drawer and opens ConnectDevicesScreen.
 */
final class LicenseMainActivity$25 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$25(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        LicenseMainActivity.access$3300(activity, new Intent(activity, ConnectDevicesScreen.class));
    }
}
