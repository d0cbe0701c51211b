package app.auth;

import android.view.View;

/**
 * Drawer item "user guide": closes the drawer and opens the guide through
 * StartActivityClickListener.
 */
final class UserGuideClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    UserGuideClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        new StartActivityClickListener(activity).onClick(view);
    }
}
