package app.auth;

/**
 * A tab click shows that tab's page.
 */
final class LicenseMainActivity$19 implements LicenseMainActivity.ItemSelectListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$19(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int position) {
        LicenseMainActivity.access$3600().setCurrentItem(position);
    }
}
