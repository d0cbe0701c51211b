/*
 * Carries the state and helpers behind an alert dialog. The constructor reads layout resource ids
 * and flags from the theme's alertDialogStyle, then asks the dialog's delegate for a title-less
 * window, creating the delegate first when it is absent. A button click reaches onClick, which
 * posts a message to ButtonHandler; the handler then dismisses the dialog from the message queue.
 * Static helpers pick which panel container to use, search a view tree for a text editor, and show
 * or hide scroll arrows depending on which way the content can scroll. ScrollSyncListener,
 * ScrollIndicatorRunnable and ViewBoundsHelper reuse that arrow helper.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The controller serves as its own button click listener: the constructor stores this in
 * buttonClickListener.
 */
public final class AlertController implements View.OnClickListener {
    Context context;
    AlertDialogCore dialog;
    Window window;
    CharSequence title;
    View customPanel;
    View topPanel;
    ImageView iconView;
    Drawable iconDrawable;
    boolean showTitle;
    boolean titleDisabled = false;
    TextView titleView;
    private int dialogStyle = 0;
    View.OnClickListener buttonClickListener;
    Button positiveButton;
    Button negativeButton;
    Button neutralButton;
    ListAdapter adapter;
    private Handler handler;
    int listLayoutId;
    int checkedItem = 0;
    private int multiChoiceItemLayoutId;
    int singleChoiceItemLayoutId;
    int listItemLayoutId;
    /**
     * Set to -1 in the main constructor; the no-argument constructor leaves it at 0.
     */
    int selectedIndex;
    public ListView listView;
    TextView messageView;
    SceneView scene;
    private int buttonPanelSideLayoutId;
    private int buttonIconDimen;
    int layoutId;
    int maxHeight;

    /**
     * The order matters. The handler is built around the dialog so that onClick can post to it.
     * All attributes are read before the TypedArray is recycled. The delegate must exist before
     * requestWindowFeature is called on it.
     */
    public AlertController(Context context, AlertDialogCore alertDialogCore, Window window) {
        this.selectedIndex = -1;
        this.buttonClickListener = this;
        this.context = context;
        this.dialog = alertDialogCore;
        this.window = window;
        this.handler = new ButtonHandler(alertDialogCore);

        // The AttributeSet is null, so every value comes from the style that the theme attribute
        // alertDialogStyle points to. Resource ids default to 0 when missing, showTitle defaults
        // to true, and buttonIconDimen defaults to 0 pixels.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        this.layoutId = obtainStyledAttributes.getResourceId(R.styleable.AlertDialog_android_layout, 0);
        this.buttonPanelSideLayoutId = obtainStyledAttributes.getResourceId(R.styleable.AlertDialog_buttonPanelSideLayout, 0);
        this.listLayoutId = obtainStyledAttributes.getResourceId(R.styleable.AlertDialog_listLayout, 0);
        this.multiChoiceItemLayoutId = obtainStyledAttributes.getResourceId(R.styleable.AlertDialog_multiChoiceItemLayout, 0);
        this.singleChoiceItemLayoutId = obtainStyledAttributes.getResourceId(R.styleable.AlertDialog_singleChoiceItemLayout, 0);
        this.listItemLayoutId = obtainStyledAttributes.getResourceId(R.styleable.AlertDialog_listItemLayout, 0);
        this.showTitle = obtainStyledAttributes.getBoolean(R.styleable.AlertDialog_showTitle, true);
        this.buttonIconDimen = obtainStyledAttributes.getDimensionPixelSize(R.styleable.AlertDialog_buttonIconDimen, 0);
        // Returns the TypedArray to the shared pool, so no attribute may be read from it after
        // this point.
        obtainStyledAttributes.recycle();
        // Android requires window features to be requested before the window's content is set,
        // which is why this runs in the constructor.
        if (alertDialogCore.delegate == null) {
            alertDialogCore.delegate = DialogDelegate.create(alertDialogCore, alertDialogCore);
        }
        // 1 is Window.FEATURE_NO_TITLE
        alertDialogCore.delegate.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Walks the tree depth first and stops at the first view whose onCheckIsTextEditor returns
     * true. Children are visited from last to first. A view that is not a ViewGroup and is not an
     * editor ends that branch with false. Example: a layout holding a TextView and then an
     * EditText checks the EditText first and returns true at once.
     */
    static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        while (childCount > 0) {
            childCount--;
            if (containsTextEditor(viewGroup.getChildAt(childCount))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no custom panel, the default panel is used, and it is inflated first if it is a
     * ViewStub. With a custom panel, the default panel is detached from its parent so it does not
     * appear, and the custom panel is inflated if it is a stub. If both are null the result is
     * null. A result that is not a ViewGroup throws ClassCastException.
     */
    static ViewGroup ensureContainer(View customPanel, View defaultPanel) {
        ViewGroup viewGroup;
        if (customPanel == null) {
            return (ViewGroup) (defaultPanel instanceof ViewStub ? ((ViewStub) defaultPanel).inflate() : defaultPanel);
        } else {
            if (defaultPanel != null) {
                ViewParent parent = defaultPanel.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(defaultPanel);
                }
            }
            if (customPanel instanceof ViewStub) {
                viewGroup = (ViewGroup) ((ViewStub) customPanel).inflate();
            } else {
                viewGroup = (ViewGroup) customPanel;
            }
            return viewGroup;
        }
    }

    /**
     * A direction of -1 asks whether the content can scroll up and 1 asks whether it can scroll
     * down. Each arrow is shown only when there is content beyond that edge. INVISIBLE rather than
     * GONE keeps the arrows' layout space. A null arrow is skipped. Example: a list resting at its
     * top with more rows below gets an invisible top arrow and a visible bottom arrow.
     */
    static void updateScrollArrows(View content, View topArrow, View bottomArrow) {
        int bottomVisibility = View.INVISIBLE;
        if (topArrow != null) {
            topArrow.setVisibility(content.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (bottomArrow != null) {
            if (content.canScrollVertically(1)) {
                bottomVisibility = View.VISIBLE;
            }
            bottomArrow.setVisibility(bottomVisibility);
        }
    }

    /**
     * The clicked view is ignored. Message code 1 carries the dialog, and ButtonHandler dismisses
     * it once the current click handling has returned.
     */
    public final void onClick(View view) {
        handler.obtainMessage(1, dialog).sendToTarget();
    }

    public AlertController() {
    }

    /**
     * Gives each row an id equal to its position and reports stable ids, so a ListView can track
     * checked rows by id. Row text goes to the view with id android.R.id.text1 inside the given
     * layout.
     */
    static final class SingleChoiceAdapter extends ArrayAdapter<CharSequence> {
        public SingleChoiceAdapter(Context context, int resId) {
            super(context, resId, android.R.id.text1, (java.util.List<CharSequence>) null);
        }

        public final long getItemId(int position) {
            return (long) position;
        }

        public final boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Both paddings come from the view's XML attributes and are -1 when the attribute is absent.
     */
    public static class RecycleListView extends ListView {
        private final int paddingBottomNoButtons;
        private final int paddingTopNoTitle;

        public RecycleListView(Context context) {
            this(context, (AttributeSet) null);
        }

        public RecycleListView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.RecycleListView);
            this.paddingBottomNoButtons = obtainStyledAttributes.getDimensionPixelOffset(R.styleable.RecycleListView_paddingBottomNoButtons, -1);
            this.paddingTopNoTitle = obtainStyledAttributes.getDimensionPixelOffset(R.styleable.RecycleListView_paddingTopNoTitle, -1);
            obtainStyledAttributes.recycle();
        }

        /**
         * When both a title and buttons are present, the padding is left alone. Otherwise only the
         * missing side changes. Example: hasTitle false and hasButtons true sets the top padding
         * to paddingTopNoTitle and keeps the current bottom padding.
         */
        public void setHasDecor(boolean hasTitle, boolean hasButtons) {
            if (!hasButtons || !hasTitle) {
                setPadding(getPaddingLeft(), hasTitle ? getPaddingTop() : this.paddingTopNoTitle, getPaddingRight(), hasButtons ? getPaddingBottom() : this.paddingBottomNoButtons);
            }
        }
    }

    /**
     * Collects the dialog options before the dialog is built. The dialog is cancelable by default
     * and no item is checked (-1). ItemClickListener reads keepDialogOpen to decide whether a list
     * tap dismisses the dialog.
     */
    public static final class AlertParams {
        public ListAdapter adapter;
        public boolean cancelable;
        public boolean checkable = false;
        public int checkedItem = -1;
        public final Context context;
        public View customView;
        public boolean keepDialogOpen;
        public final LayoutInflater inflater;
        public Drawable icon;
        public int iconId;
        public DialogInterface.OnClickListener onClickListener;
        public DialogInterface.OnKeyListener onKeyListener;
        private boolean showTitle = true;
        public CharSequence title;
        public View view;
        private int viewSpacingLeft = 0;
        private int viewSpacingTop = 0;

        public AlertParams(Context context) {
            this.context = context;
            this.cancelable = true;
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }
    }

    /**
     * Holds the dialog only through a WeakReference so the handler does not keep a closed dialog
     * alive. Codes -1, -2 and -3 match DialogInterface's positive, negative and neutral button
     * constants. For those codes obj must be a DialogInterface.OnClickListener, and it receives
     * the referenced dialog, which may be null once collected. Code 1 expects obj to be the dialog
     * and dismisses it. Any other code is ignored.
     */
    static final class ButtonHandler extends Handler {
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialogInterface) {
            this.dialogRef = new WeakReference<>(dialogInterface);
        }

        public final void handleMessage(Message message) {
            switch (message.what) {
                case -3:
                case -2:
                case -1:
                    ((DialogInterface.OnClickListener) message.obj).onClick(this.dialogRef.get(), message.what);
                    return;
                case 1:
                    ((DialogInterface) message.obj).dismiss();
                    return;
                default:
                    return;
            }
        }
    }
}
