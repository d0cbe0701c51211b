package app.auth;

import android.app.Activity;

/**
 * An activity that hosts BaseFragments through the platform's fragment manager.
 */
public class FragmentActivity extends Activity {
    private FragmentManagerRef supportFragmentManager;

    public FragmentManagerRef getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManagerRef(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
