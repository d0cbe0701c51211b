/*
 * Click listener holding the main activity: a click closes its drawers, then starts
 * ConnectDevicesScreen through LicenseMainActivity.startNow.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "connect devices": closes the drawer and opens ConnectDevicesScreen.
 */
final class ConnectDevicesClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    ConnectDevicesClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The drawers are closed before the new screen starts, so none is still open on return.
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        LicenseMainActivity.startNow(activity, new Intent(activity, ConnectDevicesScreen.class));
    }
}
