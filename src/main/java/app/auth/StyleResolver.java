package app.auth;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme handling of styled widgets: the view's own android:theme, and checks that the app theme
 * and the attributes give what the widget reads.
 */
final class StyleResolver {
    private static final String TAG = "StyleResolver";
    private static final int[] THEME_ATTRS = {android.R.attr.theme};

    private StyleResolver() {
    }

    /** The context with the view's android:theme applied over it, or the context itself. */
    static Context resolve(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        a.recycle();
        boolean applied = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeId;
        if (themeId == 0 || applied) {
            return context;
        }
        return new ContextThemeWrapper(context, themeId);
    }

    /** Logs when the theme lacks colorControlActivated, which the widget's colours come from. */
    static void checkTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(R.attr.colorControlActivated, value, true)) {
            Log.e(TAG, "The view's theme lacks colorControlActivated; use an AppCompat theme.");
        }
    }

    /** Each of the given attribute indices must be set, or the widget cannot be styled. */
    static void checkAttributes(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes, int[] requiredIndices) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
        try {
            for (int index : requiredIndices) {
                if (a.getResourceId(index, -1) == -1) {
                    throw new IllegalArgumentException("This component requires attribute index " + index + " to be set.");
                }
            }
        } finally {
            a.recycle();
        }
    }
}
