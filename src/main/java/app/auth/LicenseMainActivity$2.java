package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Drawer item "more apps": closes the drawer and opens the app's store page.
 */
final class LicenseMainActivity$2 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$2(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        LicenseMainActivity.access$3300(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
