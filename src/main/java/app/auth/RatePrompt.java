package app.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The "rate this app" bar at the bottom of a screen. The screen decides when it shows (its launch
 * count in "app_rate_prefs" reaching the interval); the close button hides it until then.
 */
final class RatePrompt implements View.OnClickListener {
    final Activity activity;
    String text;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String packageName;
    int interval;
    int mode = RateMode.INTERVAL;
    RateTheme theme = RateTheme.DARK;
    ViewGroup promptView;

    RatePrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the prompt over the bottom of the screen's content.
     */
    final void displayView(ViewGroup view) {
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    final void hide() {
        if (promptView != null && promptView.getParent() instanceof ViewGroup) {
            ((ViewGroup) promptView.getParent()).removeView(promptView);
        }
    }

    /**
     * The close button.
     */
    @Override
    public final void onClick(View view) {
        hide();
    }
}
