/*
 * Thin wrapper that forwards the title, home-button and hide calls to a platform ActionBar, which
 * may be null, for example when the window has no action bar.
 */
package app.auth;

import android.app.ActionBar;

/**
 * The screen's action bar. Calls do nothing when the window has no action bar.
 */
public class SupportActionBar {
    /**
     * May be null; every method checks it before use, so callers never need their own null checks.
     */
    private final ActionBar actionBar;

    public SupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    public void setTitle(CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * resId is a string resource id, handed to the platform overload that resolves it.
     */
    public void setTitle(int resId) {
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    public void hide() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
