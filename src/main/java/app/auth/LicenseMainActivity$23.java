package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "product info": closes the drawer and opens ProductInfoActivity.
 */
final class LicenseMainActivity$23 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$23(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        LicenseMainActivity.access$3300(activity, new Intent(activity, ProductInfoActivity.class));
    }
}
