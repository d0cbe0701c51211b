package app.auth;

import android.view.View;

/**
 * Drawer item "security alerts": the alerts counted so far are marked seen, which clears the
 * badge.
 */
final class SecurityAlertsClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    SecurityAlertsClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TweetStats.count = 0;
        activity.updateLicenseView(false);
    }
}
