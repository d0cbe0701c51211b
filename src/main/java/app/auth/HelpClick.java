package app.auth;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item "help": closes the drawer and opens HelpActivity.
 */
final class HelpClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    HelpClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        LicenseMainActivity.startNow(activity, new Intent(activity, HelpActivity.class));
    }
}
