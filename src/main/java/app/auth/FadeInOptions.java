package app.auth;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;

/**
 * The start options for a screen opened from an activity: the new screen fades in over it.
 */
final class FadeInOptions {
    private final Activity activity;

    private FadeInOptions(Activity activity) {
        this.activity = activity;
    }

    static FadeInOptions from(Activity activity) {
        return new FadeInOptions(activity);
    }

    final Bundle toBundle() {
        return ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
    }
}
