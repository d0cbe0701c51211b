/*
 * Click handler for a drawer item that keeps only the activity it was built with and reaches the
 * drawer and the start helper through static LicenseMainActivity accessors.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "subscribe": closes the drawer and opens PurchaseResultActivity.
 */
final class SubscribeClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    SubscribeClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        LicenseMainActivity.startNow(activity, new Intent(activity, PurchaseResultActivity.class));
    }
}
