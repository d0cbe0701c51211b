/*
 * Static helpers over the given context: all three colour methods end in Context.getColor through
 * resolve, and resolveDrawable calls Context.getDrawable. The private constructor keeps the class
 * from being instantiated.
 */
package app.auth;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Reads colours and drawables from the app's resources with the context's theme.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int resolve(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    public static int resolveColor(Context context, int colorRes) {
        return resolve(context, colorRes);
    }

    public static int getColor(Context context, int colorRes) {
        return resolve(context, colorRes);
    }

    public static Drawable resolveDrawable(Context context, int drawableRes) {
        return context.getDrawable(drawableRes);
    }
}
