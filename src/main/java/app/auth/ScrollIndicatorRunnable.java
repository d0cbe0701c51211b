/*
 * Refreshes the scroll arrows for the controller's listView when run, and reads the controller's
 * field at that moment, so listView must be set by then. Also offers two static argument checks
 * that throw with descriptive messages.
 */
package app.auth;

import android.view.View;

public final class ScrollIndicatorRunnable implements Runnable {
    private View bottomArrow;
    private AlertController controller;
    private View topArrow;

    ScrollIndicatorRunnable(AlertController controller, View topArrow, View bottomArrow) {
        this.controller = controller;
        this.topArrow = topArrow;
        this.bottomArrow = bottomArrow;
    }

    @Override
    public final void run() {
        AlertController.updateScrollArrows(controller.listView, topArrow, bottomArrow);
    }

    ScrollIndicatorRunnable() {
    }

    /**
     * The key is checked first, so when both are null the message reports the null key.
     */
    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=".concat(String.valueOf(value)));
        }
        if (value == null) {
            throw new NullPointerException(new StringBuilder("null value in entry: ").append(key).append("=null").toString());
        }
    }

    /**
     * Returns the value unchanged when it is 0 or more. Example: (-3, "count") throws "count
     * cannot be negative but was: -3".
     */
    public static int checkNonnegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(new StringBuilder().append(name).append(" cannot be negative but was: ").append(value).toString());
        }
        return value;
    }
}
