package app.auth;

/**
 * A tab click shows that tab's page.
 */
final class TabSelectListener implements LicenseMainActivity.ItemSelectListener {
    TabSelectListener(LicenseMainActivity activity) {
    }

    @Override
    public final void onItemSelected(int position) {
        LicenseMainActivity.getViewPager().setCurrentItem(position);
    }
}
