package app.auth;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * Ties a NavDrawer to the action bar's home button: the button shows the drawer indicator and
 * toggle() opens or closes the start drawer.
 */
public class DrawerToggle implements NavDrawer.DrawerListener {
    final Delegate delegate;
    private final NavDrawer drawer;
    Drawable homeAsUpIndicator;
    boolean drawerIndicatorEnabled = true;

    public DrawerToggle(Activity activity, NavDrawer drawer) {
        this.delegate = new Delegate(activity);
        this.drawer = drawer;
        this.homeAsUpIndicator = delegate.getThemeUpIndicator();
    }

    /**
     * Shows homeAsUpIndicator in the action bar's home button.
     */
    public void syncState() {
        delegate.setActionBarUpIndicator(homeAsUpIndicator);
    }

    /**
     * Opens the start drawer when it is closed, closes it when it is open.
     */
    public void toggle() {
        View start = drawer.findDrawerWithGravity(Gravity.START);
        if (start == null) {
            return;
        }
        if (NavDrawer.isDrawerOpen(start)) {
            drawer.closeDrawer(start);
        } else {
            drawer.openDrawer(start);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    /**
     * Reads the theme's up indicator and sets the action bar's.
     */
    static final class Delegate {
        private final Activity activity;

        Delegate(Activity activity) {
            this.activity = activity;
        }

        Drawable getThemeUpIndicator() {
            TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
            Drawable indicator = attributes.getDrawable(0);
            attributes.recycle();
            return indicator;
        }

        void setActionBarUpIndicator(Drawable indicator) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(indicator);
            }
        }
    }
}
