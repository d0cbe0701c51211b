package app.auth;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fsecure.key.internal.BusProvider;

/**
 * The base of the app's screens. onCreate sets the layout from getContentView, then
 * loadContentViews binds it. While the screen is in front it is registered on the bus, so its
 * Subscribe methods receive events. It also gives the action bar, snackbars and a progress
 * dialog.
 */
public abstract class ActivityContext extends HostActivity {
    private SupportActionBar supportActionBar;
    private ProgressDialog progressDialog;

    /**
     * Returns the layout id of the screen.
     */
    protected abstract int getContentView();

    /**
     * Binds the views of the layout set from getContentView.
     */
    protected abstract void loadContentViews();

    /**
     * Returns the name of the view this screen was opened from, or null for none.
     */
    protected String getUpstreamViewName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        loadContentViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Runs when a purchase has succeeded; screens that sell override it. Nothing happens here.
     */
    public void onPurchaseSucceeded(ActivityArgs args) {
    }

    public SupportActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new SupportActionBar(getActionBar());
        }
        return supportActionBar;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Shows message in a snackbar under view's screen for duration milliseconds.
     */
    public void showSnackbar(View view, String message, int duration) {
        AppSnackbar snackbar = AppSnackbar.make(view, message, AppSnackbar.LENGTH_LONG);
        snackbar.setDuration(duration);
        snackbar.show();
    }

    /**
     * Like showSnackbar, with the text in the error colour.
     */
    public void showErrorSnackbar(View view, String message, int duration) {
        AppSnackbar snackbar = AppSnackbar.make(view, message, AppSnackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getColor(R.color.ms_snackbar_error));
        snackbar.setDuration(duration);
        snackbar.show();
    }

    /**
     * Shows a progress dialog that the user cannot cancel, replacing one already shown.
     */
    public void showProgressDialog(int titleRes, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(titleRes);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
