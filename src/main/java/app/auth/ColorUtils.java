package app.auth;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

/**
 * Theme colours of a view and colours laid over one another.
 */
final class ColorUtils {
    static final ColorUtils instance = new ColorUtils();

    private ColorUtils() {
    }

    /** The colour that the view's theme gives the attribute; fails when the theme has none. */
    final int getThemeColor(View view, int attr) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException(view.getClass().getCanonicalName() + " requires a value for the "
                    + view.getResources().getResourceName(attr) + " attribute to be set in your app theme.");
        }
        return value.resourceId != 0 ? view.getContext().getColor(value.resourceId) : value.data;
    }

    /** The foreground, its alpha scaled by alpha, composited over the background. */
    final int compositeColors(int background, int foreground, float alpha) {
        int scaled = androidx.core.graphics.ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alpha));
        return androidx.core.graphics.ColorUtils.compositeColors(scaled, background);
    }
}
