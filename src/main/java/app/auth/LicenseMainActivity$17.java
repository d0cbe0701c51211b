package app.auth;

/**
 * Outcome of a licence verification. The ticket is marked handled so the banner does not verify it
 * again; a ticket found invalid ("2") shows the renew snackbar. The licence status is reported
 * either way.
 */
final class LicenseMainActivity$17 implements ResultCallback<String> {
    private final LicenseMainActivity activity;

    LicenseMainActivity$17(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String result) {
        if (LicenseMainActivity.access$3400(activity, true) && "2".equals(result)) {
            LicenseMainActivity.access$2900(activity);
        }
        LicenseMainActivity.access$3100();
    }
}
