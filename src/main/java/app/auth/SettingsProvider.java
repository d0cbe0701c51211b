package app.auth;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;

/**
 * The start options for a screen opened from an activity: the new screen fades in over it.
 */
final class SettingsProvider {
    private final Activity activity;

    private SettingsProvider(Activity activity) {
        this.activity = activity;
    }

    static SettingsProvider from(Activity activity) {
        return new SettingsProvider(activity);
    }

    final Bundle getSettings() {
        return ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
    }
}
