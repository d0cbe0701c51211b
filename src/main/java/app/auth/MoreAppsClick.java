package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Drawer item "more apps": closes the drawer and opens the app's store page.
 */
final class MoreAppsClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    MoreAppsClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        LicenseMainActivity.startNow(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
