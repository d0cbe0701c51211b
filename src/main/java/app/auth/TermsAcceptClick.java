package app.auth;

import android.view.View;

/**
 * OK of the terms dialog: stores the accepted version, reports the click and closes the dialog.
 */
final class TermsAcceptClick implements View.OnClickListener {
    private final LicenseMainActivity activity;
    private final String version;

    TermsAcceptClick(LicenseMainActivity activity, String version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public final void onClick(View view) {
        PreferenceStore.putString("license_term_version", version);
        LicenseMainActivity.trackTermsAccepted(version);
        LicenseMainActivity.termsDialogOf(activity).dismiss();
    }
}
