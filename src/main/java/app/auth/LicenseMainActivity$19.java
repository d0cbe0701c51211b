package app.auth;

/**
 * A tab click shows that tab's page.
 */
final class LicenseMainActivity$19 implements LicenseMainActivity.ItemSelectListener {
    LicenseMainActivity$19(LicenseMainActivity activity) {
    }

    @Override
    public final void onItemSelected(int position) {
        LicenseMainActivity.access$3600().setCurrentItem(position);
    }
}
