package app.auth;

/**
 * Looks up and changes the fragments of one activity. It works on the platform fragment manager.
 */
public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /**
     * Returns the fragment added under tag, or null when there is none or it is no BaseFragment.
     */
    public BaseFragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = platform.findFragmentByTag(tag);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }
}
