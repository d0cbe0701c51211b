package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "subscribe": closes the drawer and opens PurchaseResultActivity.
 */
final class LicenseMainActivity$9 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$9(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        LicenseMainActivity.access$3300(activity, new Intent(activity, PurchaseResultActivity.class));
    }
}
