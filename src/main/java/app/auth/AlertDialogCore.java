/*
 * Builds the dialog's view in code from the params it keeps from construction. onCreate stacks,
 * top to bottom, an optional title row, an optional custom view inside a SceneView and an optional
 * list framed by two one-pixel indicator views. Each piece is stored on the AlertController.
 * Cancelability and the key listener are applied in the constructor, everything else in onCreate.
 */
package app.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Dialog built from AlertController.AlertParams: a title with its icon, the custom view in a
 * scroll container and the item list (the style's list layout); an item click goes to the params'
 * listener and dismisses unless keepDialogOpen.
 */
public class AlertDialogCore extends Dialog {
    DialogDelegate delegate;
    final AlertController controller;
    private final AlertController.AlertParams params;

    public AlertDialogCore(AlertController.AlertParams params) {
        super(params.context);
        this.params = params;
        // getWindow is available once the Dialog constructor has run, so the controller is made
        // here, before onCreate fills it.
        this.controller = new AlertController(getContext(), this, getWindow());
        setCancelable(params.cancelable);
        setOnKeyListener(params.onKeyListener);
    }

    public final ListView getListView() {
        return controller.listView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertController c = controller;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        c.title = params.title;
        c.iconDrawable = params.icon;
        // The title row exists only when the controller allows a title and one is set; an icon
        // resource id wins over a drawable, and with neither the icon view stays in the row but is
        // hidden.
        if (c.showTitle && params.title != null) {
            LinearLayout top = new LinearLayout(getContext());
            c.iconView = new ImageView(getContext());
            if (params.iconId != 0) {
                c.iconView.setImageResource(params.iconId);
            } else if (params.icon != null) {
                c.iconView.setImageDrawable(params.icon);
            } else {
                c.iconView.setVisibility(View.GONE);
            }
            c.titleView = new TextView(getContext());
            c.titleView.setText(params.title);
            top.addView(c.iconView);
            top.addView(c.titleView);
            c.topPanel = top;
            root.addView(top);
        }
        // params.view is preferred, and customView is used only when view is null.
        View custom = params.view != null ? params.view : params.customView;
        if (custom != null) {
            c.scene = new SceneView(getContext());
            c.scene.addView(custom);
            c.scene.setOnSceneChangedListener(new ViewBoundsHelper());
            c.customPanel = c.scene;
            root.addView(c.scene);
        }
        if (params.adapter != null) {
            View upArrow = new View(getContext());
            View downArrow = new View(getContext());
            AlertController.RecycleListView list = (AlertController.RecycleListView) getLayoutInflater().inflate(c.listLayoutId, null);
            list.setHasDecor(c.titleView != null, false);
            c.adapter = params.adapter;
            c.checkedItem = params.checkedItem;
            list.setAdapter(params.adapter);
            if (params.checkable) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // A value of -1 or less means no preselected row; otherwise that row is checked
                // and scrolled into view.
                if (params.checkedItem > -1) {
                    list.setItemChecked(params.checkedItem, true);
                    list.setSelection(params.checkedItem);
                }
            }
            if (params.onClickListener != null) {
                list.setOnItemClickListener(new ItemClickListener(params, c));
            }
            list.setOnScrollListener(new ScrollSyncListener(c, upArrow, downArrow));
            c.listView = list;
            // The list gets height 0 and weight 1 so it takes the height left by the title and
            // custom view, between indicator views fixed at one pixel.
            root.addView(upArrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            root.addView(downArrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // Posting defers this work to a later turn of the UI thread, after the layout set
            // below.
            list.post(new ScrollIndicatorRunnable(c, upArrow, downArrow));
        }
        setContentView(root);
    }
}
