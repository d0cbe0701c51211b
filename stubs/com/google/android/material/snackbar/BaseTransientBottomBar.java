// Stand-in for the material library's transient bottom bar: the members the app calls.
package com.google.android.material.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar shown at the bottom of a parent view for a time: duration (LENGTH_* or milliseconds), and
 * callbacks told when the bar is shown and dismissed.
 */
public class BaseTransientBottomBar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewGroup parent;
    private final View view;
    public int duration;
    public List<BaseCallback> callbacks;
    private boolean shown;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    protected BaseTransientBottomBar(ViewGroup parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public BaseTransientBottomBar addCallback(BaseCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
        return this;
    }

    /**
     * Adds the bar to the bottom of its parent. The callbacks hear onShown once the main thread
     * has run on, and the bar hides itself when its duration has passed.
     */
    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        if (view.getParent() == null) {
            if (parent instanceof FrameLayout) {
                parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            } else {
                parent.addView(view);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (BaseCallback callback : new ArrayList<>(callbacks)) {
                        callback.onShown();
                    }
                }
            }
        });
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(hide, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    /**
     * Removes the bar and tells the callbacks. Does nothing when it is not shown.
     */
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        handler.removeCallbacks(hide);
        parent.removeView(view);
        if (callbacks != null) {
            for (BaseCallback callback : new ArrayList<>(callbacks)) {
                callback.onDismissed();
            }
        }
    }

    public abstract static class BaseCallback {
        public void onShown() {
        }

        public void onDismissed() {
        }
    }
}
