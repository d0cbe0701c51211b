/*
 * Recomputes the arrow visibility on every onScroll, using the list passed in by the callback
 * rather than the controller's field. Scroll-state changes are ignored. Also holds a small factory
 * for ShapeVariant.
 */
package app.auth;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollSyncListener implements AbsListView.OnScrollListener {
    private AlertController controller;
    private View downArrow;
    private View upArrow;

    ScrollSyncListener(AlertController controller, View upArrow, View downArrow) {
        this.controller = controller;
        this.upArrow = upArrow;
        this.downArrow = downArrow;
    }

    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AlertController.updateScrollArrows(absListView, this.upArrow, this.downArrow);
    }

    public ScrollSyncListener() {
    }

    /**
     * Type 0 yields DefaultVariant(value) and type 1 yields AlternateVariant(value). Any other
     * type ignores value and yields DefaultVariant(0.0f).
     */
    public static ShapeVariant createVariant(int type, int value) {
        switch (type) {
            case 0:
                return new DefaultVariant(value);
            case 1:
                return new AlternateVariant(value);
            default:
                return new DefaultVariant(0.0f);
        }
    }
}
