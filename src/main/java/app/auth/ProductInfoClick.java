/*
 * Handles the drawer's product-info item for LicenseMainActivity. It closes the drawer through
 * drawerOf, then starts ProductInfoActivity through startNow.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "product info": closes the drawer and opens ProductInfoActivity.
 */
final class ProductInfoClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    ProductInfoClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        LicenseMainActivity.startNow(activity, new Intent(activity, ProductInfoActivity.class));
    }
}
