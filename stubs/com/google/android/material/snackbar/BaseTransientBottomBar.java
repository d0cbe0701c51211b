// Stand-in for the material library's transient bottom bar: the members the app calls, under their given names.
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
 * A bar shown at the bottom of a parent view for a time. ᐝ is the duration (LENGTH_* or
 * milliseconds), ʼ the callbacks told when the bar is shown and dismissed, ˏ() the bar's view.
 */
public class BaseTransientBottomBar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewGroup parent;
    private final View view;
    public int ᐝ;
    public List<BaseCallback> ʼ;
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

    public View ˏ() {
        return view;
    }

    public BaseTransientBottomBar addCallback(BaseCallback callback) {
        if (ʼ == null) {
            ʼ = new ArrayList<>();
        }
        ʼ.add(callback);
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
                if (ʼ != null) {
                    for (BaseCallback callback : new ArrayList<>(ʼ)) {
                        callback.onShown();
                    }
                }
            }
        });
        if (ᐝ != LENGTH_INDEFINITE) {
            handler.postDelayed(hide, ᐝ == LENGTH_SHORT ? 1500 : ᐝ == LENGTH_LONG ? 2750 : ᐝ);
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
        if (ʼ != null) {
            for (BaseCallback callback : new ArrayList<>(ʼ)) {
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
