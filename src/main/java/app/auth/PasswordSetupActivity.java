/*
 * First-run screen where the user picks and confirms a master password, chooses remember-me or
 * fingerprint unlock, and decides whether to send statistics. A TextWatcher on each field re-rates
 * the password and compares it with the confirmation on every edit, setting the field states, the
 * mismatch label and the hint container. The next button starts setup at once for a STRONG
 * password; otherwise it shows a dialog whose buttons return focus to the field or continue
 * anyway. When a SyncCompleteEvent arrives, onSetupComplete saves the chosen options to Prefs,
 * stores the encrypted password if an unlock option was checked, and finishes with RESULT_OK.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class PasswordSetupActivity extends BaseActivity {
    /**
     * Package-private because FocusConfirmClick and ConfirmDialogClick reach its input directly.
     */
    PasswordStrengthView passwordField;
    private PasswordStrengthView confirmField;
    private TextView mismatchLabel;
    private CheckedTextView rememberMeCheck;
    private CheckedTextView fingerprintCheck;
    private CheckedTextView statsCheck;
    private ViewGroup hintContainer;
    private ViewGroup dialogParent;

    @Override
    protected int getContentView() {
        return R.layout.activity_setup;
    }

    @Override
    protected void loadContentViews() {
        SupportActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.setup_title, "Secure PWD"));
        Window window = getWindow();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while passwords
        // are typed.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        hintContainer = (ViewGroup) findViewById(R.id.password_hint_container);
        dialogParent = (ViewGroup) findViewById(R.id.dialog_parent);
        mismatchLabel = (TextView) findViewById(R.id.mismatch_label);
        TextView nopwdLabel = (TextView) findViewById(R.id.nopwd_label);
        // The terms and privacy strings hold HTML links; LinkMovementMethod makes them tappable.
        nopwdLabel.setText(Html.fromHtml(getResources().getString(R.string.setup_terms, getResources().getString(R.string.url_terms))));
        nopwdLabel.setMovementMethod(LinkMovementMethod.getInstance());
        TextView p6Label = (TextView) findViewById(R.id.p6_label);
        p6Label.setText(Html.fromHtml(getResources().getString(R.string.privacy_link, getResources().getString(R.string.url_privacy))));
        p6Label.setMovementMethod(LinkMovementMethod.getInstance());
        Button nextbtn = (Button) findViewById(R.id.nextButton);
        PasswordSetupActivity activity = this;
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The state comes from the TextWatcher, so a MODERATE password also goes through
                // the weak-password dialog.
                if (activity.passwordField.state == PasswordStrengthView.Strength.STRONG) {
                    VaultManager profileDataStore = VaultManager.getInstance();
                    String pwd = activity.passwordField.input.getText().toString();
                    // Same order as ConfirmDialogClick: the staged status is set to -1 before the
                    // setup task is queued.
                    profileDataStore.stagedState.status = -1;
                    EventBus.runInBackground(new ProfileDataStore.SetupTask(profileDataStore, pwd));
                    return;
                }
                // not strong: let the user change the password or continue anyway
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // dialogParent only supplies layout parameters; the view is not attached to it,
                // because the dialog hosts it.
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_weak_password, activity.dialogParent, false);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                dialogView.findViewById(R.id.dialog_change_button).setOnClickListener(new FocusConfirmClick(activity, dialog));
                dialogView.findViewById(R.id.dialog_continue_button).setOnClickListener(new ConfirmDialogClick(activity, dialog));
                dialog.show();
            }
        });
        passwordField = (PasswordStrengthView) findViewById(R.id.password_field);
        PasswordStrengthView passwordStrengthView = passwordField;
        // Both fields get a watcher, so typing in either one re-runs the full rating and
        // comparison.
        TextWatcher passwordFieldTextWatcher = new TextWatcher();
        passwordStrengthView.input.addTextChangedListener(passwordFieldTextWatcher);
        confirmField = (PasswordStrengthView) findViewById(R.id.confirm_field);
        TextWatcher confirmFieldTextWatcher = new TextWatcher();
        confirmField.input.addTextChangedListener(confirmFieldTextWatcher);
        rememberMeCheck = (CheckedTextView) findViewById(R.id.memorize_me_checkbox);
        rememberMeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The box toggles itself; the notice dialog appears only when remember-me is
                // turned on.
                activity.rememberMeCheck.setChecked(!activity.rememberMeCheck.isChecked());
                if (activity.rememberMeCheck.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_notice, activity.dialogParent, false);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    TextView dialogTv = (TextView) dialogView.findViewById(R.id.dialog_text);
                    dialogTv.setText(R.string.remember_me_notice);
                    Button closeButton = (Button) dialogView.findViewById(R.id.dialog_close_button);
                    DismissDialogClick click = new DismissDialogClick(activity, dialog);
                    closeButton.setOnClickListener(click);
                    dialog.show();
                }
            }
        });
        // onSetupComplete records only an unlock option whose checkbox is visible, so hiding
        // remember-me here also keeps its choice from being saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rememberMeCheck.setVisibility(View.GONE);
        }
        fingerprintCheck = (CheckedTextView) findViewById(R.id.fingerprint_checkbox);
        fingerprintCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.fingerprintCheck.setChecked(!activity.fingerprintCheck.isChecked());
            }
        });
        statsCheck = (CheckedTextView) findViewById(R.id.stats_checkbox);
        statsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.statsCheck.setChecked(!activity.statsCheck.isChecked());
            }
        });
        // On devices with fingerprint support the fingerprint option takes the place of
        // remember-me.
        if (KeyStoreCipher.hasFingerprintSupport(this)) {
            rememberMeCheck.setVisibility(View.GONE);
            fingerprintCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                // The help topic is passed as a resource id.
                helpIntent.putExtra("topic", R.id.help_master);
                startActivity(helpIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getUpstreamViewName() {
        return null;
    }

    /**
     * Called through the event bus once setup is done. A visible remember-me box takes precedence,
     * so the fingerprint choice is saved only when remember-me is hidden. The password is read
     * from the field again here, so it must still hold the text that was passed to SetupTask.
     */
    @Subscribe
    public void onSetupComplete(SyncCompleteEvent event) {
        setResult(RESULT_OK);
        if (rememberMeCheck.getVisibility() == View.VISIBLE) {
            Prefs.putBoolean("rememberMe", rememberMeCheck.isChecked());
            if (rememberMeCheck.isChecked()) {
                Prefs.putString("master_password", KeyStoreCipher.encrypt(passwordField.input.getText().toString()));
            }
        } else if (fingerprintCheck.getVisibility() == View.VISIBLE) {
            Prefs.putBoolean("use_fingerprint", fingerprintCheck.isChecked());
            if (fingerprintCheck.isChecked()) {
                // The fingerprint key is created before the password is encrypted and stored.
                FingerprintKey.createKey();
                Prefs.putString("master_password", KeyStoreCipher.encrypt(passwordField.input.getText().toString()));
            }
        }
        Prefs.putString("license_term_version", "4.9.8.193");
        // The statistics choice is both saved and passed to Analytics at once, so it takes effect
        // without waiting for a restart.
        Prefs.putBoolean("sendStats", statsCheck.isChecked());
        Analytics.setSendStats(statsCheck.isChecked());
        Analytics.setStage(Analytics.PurchaseStage.COMPLETED);
        finish();
    }

    /**
     * Inner class that captures the outer activity, so one watcher type serves both fields and
     * always reads both inputs.
     */
    final class TextWatcher extends PasswordStrengthView.EmptyTextWatcher {
        private PasswordSetupActivity activity;

        private TextWatcher() {
            super();
            this.activity = PasswordSetupActivity.this;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            String password = activity.passwordField.input.getText().toString();
            String pwdConfirm = activity.confirmField.input.getText().toString();
            boolean passwordsMatch = false;
            // The rating comes from the first field only; a rating outside the four listed cases
            // leaves that field's state unchanged.
            PasswordStrengthView.Strength pwdStrength = PasswordStrengthChecker.strengthOf(password);
            switch (pwdStrength) {
                case TOO_WEAK:
                    activity.passwordField.setState(PasswordStrengthView.Strength.TOO_WEAK);
                    break;
                case STRONG:
                    activity.passwordField.setState(PasswordStrengthView.Strength.STRONG);
                    break;
                case MODERATE:
                    activity.passwordField.setState(PasswordStrengthView.Strength.MODERATE);
                    break;
                case EMPTY:
                    activity.passwordField.setState(PasswordStrengthView.Strength.EMPTY);
                    break;
            }
            // A match needs equal and non-empty text. If both fields hold "abc" rated TOO_WEAK,
            // the confirmation shows MATCH but the mismatch label is shown and passwordsMatch
            // stays false.
            if (password.equals(pwdConfirm) && pwdConfirm.length() != 0) {
                activity.confirmField.setState(PasswordStrengthView.Strength.MATCH);
                if (pwdStrength == PasswordStrengthView.Strength.EMPTY || pwdStrength == PasswordStrengthView.Strength.TOO_WEAK) {
                    activity.mismatchLabel.setVisibility(View.VISIBLE);
                } else {
                    passwordsMatch = true;
                }
            } else {
                // NO_MATCH appears only once something is typed; an empty confirmation goes back
                // to EMPTY, and either way the mismatch label is hidden.
                if (pwdConfirm.length() > 0) {
                    activity.confirmField.setState(PasswordStrengthView.Strength.NO_MATCH);
                } else {
                    activity.confirmField.setState(PasswordStrengthView.Strength.EMPTY);
                }
                if (activity.mismatchLabel.getVisibility() == View.VISIBLE) {
                    activity.mismatchLabel.setVisibility(View.GONE);
                }
            }
            // The hint container appears only for a matching password rated MODERATE or STRONG,
            // and only then is the keyboard hidden.
            if (!passwordsMatch) {
                if (activity.hintContainer.getVisibility() == View.VISIBLE) {
                    activity.hintContainer.setVisibility(View.GONE);
                }
            } else {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
                // The flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, and "input_method" above is
                // Context.INPUT_METHOD_SERVICE.
                inputManager.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 2);
                activity.hintContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
