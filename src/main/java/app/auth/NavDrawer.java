package app.auth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout with a main content view and drawer panels: each child laid out with a horizontal
 * layout_gravity (start or end) is a drawer, hidden until it is opened. Listeners hear each
 * drawer that opens or closes. While the drawer is disabled it cannot be opened.
 */
public class NavDrawer extends FrameLayout {
    private final List<DrawerListener> listeners = new ArrayList<>();
    private boolean drawerEnabled = true;

    public NavDrawer(Context context) {
        super(context);
    }

    public NavDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A screen that is shown or focused again (back from the screen it started) has its drawer
     * enabled again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            drawerEnabled = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            drawerEnabled = true;
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * Disabling closes an open drawer and keeps it from opening until it is enabled again.
     */
    public void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        if (!enabled) {
            closeDrawers();
        }
    }

    private int absoluteHorizontal(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    boolean isDrawerView(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int horizontal = absoluteHorizontal(params.gravity);
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT;
    }

    /**
     * Returns the drawer laid out at gravity (for example Gravity.START), or null.
     */
    public View findDrawerWithGravity(int gravity) {
        int wanted = absoluteHorizontal(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && absoluteHorizontal(((LayoutParams) child.getLayoutParams()).gravity) == wanted) {
                return child;
            }
        }
        return null;
    }

    public static boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the start drawer, unless the drawer is disabled.
     */
    public void openDrawer() {
        View drawer = findDrawerWithGravity(Gravity.START);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity LEFT");
        }
        openDrawer(drawer);
    }

    public void openDrawer(View drawer) {
        if (!drawerEnabled || isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawer(View drawer) {
        if (!isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(View.GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerClosed(drawer);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                closeDrawer(child);
            }
        }
    }

    /**
     * Hears drawers open and close.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
