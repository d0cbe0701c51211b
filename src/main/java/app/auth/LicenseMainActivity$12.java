package app.auth;

import android.view.View;

/**
 * OK of the terms dialog: stores the accepted version, reports the click and closes the dialog.
 */
final class LicenseMainActivity$12 implements View.OnClickListener {
    private final LicenseMainActivity activity;
    private final String version;

    LicenseMainActivity$12(LicenseMainActivity activity, String version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public final void onClick(View view) {
        PreferenceStore.putString("license_term_version", version);
        LicenseMainActivity.access$3800(version);
        LicenseMainActivity.access$3500(activity).dismiss();
    }
}
