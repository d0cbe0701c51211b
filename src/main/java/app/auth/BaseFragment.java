package app.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The base of the app's fragments (tabs, guide pages, lists).
 */
public class BaseFragment extends android.app.Fragment {

    /**
     * Creates the fragment of the named class with the given arguments (which may be null).
     */
    public static BaseFragment instantiate(Context context, String className, Bundle arguments) {
        return (BaseFragment) android.app.Fragment.instantiate(context, className, arguments);
    }
}
