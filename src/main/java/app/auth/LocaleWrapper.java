/*
 * Copies the resources' configuration, sets the default locale on the copy and applies it back, so
 * later lookups on this context follow the device locale.
 */
package app.auth;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives the app's resources the device's current locale.
 */
public final class LocaleWrapper {
    private LocaleWrapper() {
    }

    public static Context wrap(Context context) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(Locale.getDefault());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // The same context comes back; only its resources were changed.
        return context;
    }
}
