package app.auth;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollSyncListener implements AbsListView.OnScrollListener {
    private AlertController controller;
    private View downArrow;
    private View upArrow;

    ScrollSyncListener(AlertController alertController, View view, View view2) {
        this.controller = alertController;
        this.upArrow = view;
        this.downArrow = view2;
    }

    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }

    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
        AlertController.updateScrollArrows(absListView, this.upArrow, this.downArrow);
    }

    public ScrollSyncListener() {
    }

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
