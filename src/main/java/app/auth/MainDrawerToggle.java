package app.auth;

import android.app.Activity;
import android.view.View;

/**
 * The main screen's drawer toggle: an opened drawer refreshes the licence banner it holds, and the
 * options menu is rebuilt on each change.
 */
final class MainDrawerToggle extends DrawerToggle {
    private final LicenseMainActivity main;

    MainDrawerToggle(LicenseMainActivity main, Activity activity, NavDrawer drawer) {
        super(activity, drawer);
        this.main = main;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        main.updateLicenseView(false);
        main.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        main.supportInvalidateOptionsMenu();
    }
}
