package app.auth;

/**
 * The app's R values for the dialog attributes that AlertController reads.
 */
final class AppCompatR {
    private AppCompatR() {
    }

    static final class attr {
        static final int alertDialogStyle = R.attr.alertDialogStyle;
    }

    static final class styleable {
        static final int[] AlertDialog = R.styleable.AlertDialog;
        static final int AlertDialog_android_layout = R.styleable.AlertDialog_android_layout;
        static final int AlertDialog_buttonIconDimen = R.styleable.AlertDialog_buttonIconDimen;
        static final int AlertDialog_buttonPanelSideLayout = R.styleable.AlertDialog_buttonPanelSideLayout;
        static final int AlertDialog_listItemLayout = R.styleable.AlertDialog_listItemLayout;
        static final int AlertDialog_listLayout = R.styleable.AlertDialog_listLayout;
        static final int AlertDialog_multiChoiceItemLayout = R.styleable.AlertDialog_multiChoiceItemLayout;
        static final int AlertDialog_showTitle = R.styleable.AlertDialog_showTitle;
        static final int AlertDialog_singleChoiceItemLayout = R.styleable.AlertDialog_singleChoiceItemLayout;
        static final int[] RecycleListView = R.styleable.RecycleListView;
        static final int RecycleListView_paddingBottomNoButtons = R.styleable.RecycleListView_paddingBottomNoButtons;
        static final int RecycleListView_paddingTopNoTitle = R.styleable.RecycleListView_paddingTopNoTitle;
    }
}
