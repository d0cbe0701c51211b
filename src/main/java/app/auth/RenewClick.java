package app.auth;

import android.content.Intent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action of the expiry warning: reports the click with the days left and opens the renewal screen.
 */
final class RenewClick implements View.OnClickListener {
    private final LicenseMainActivity activity;
    private final int daysLeft;

    RenewClick(LicenseMainActivity activity, int daysLeft) {
        this.activity = activity;
        this.daysLeft = daysLeft;
    }

    @Override
    public final void onClick(View view) {
        try {
            Analytics.trackClick("license_expiry", "renew_button", new JSONObject().put("days_left", daysLeft));
        } catch (JSONException e) {
        }
        activity.startActivity(new Intent(activity, PurchaseResultActivity.class));
    }
}
