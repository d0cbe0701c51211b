package app.auth;

import android.content.Intent;
import android.widget.EditText;

/**
 * Changes the master password of the open vault (flow ChangePasswordCallback). Started with
 * "MASTER_PASSWORD" (a recovered password, from RecoveryCodeActivity) it shows that password as
 * the current one, and on a locked vault it opens the stored records with it before the change. A
 * change returns RESULT_OK with the new password as "masterpassword".
 */
public class MasterPasswordActivity extends BaseActivity {
    private EditText currentInput;
    private EditText newInput;
    private EditText confirmInput;
    /** The new password, kept while the locked vault's records are opened. */
    private String pendingPassword;

    @Override
    protected int getContentView() {
        return R.layout.vault_screens_master_password;
    }

    @Override
    protected void loadContentViews() {
        getSupportActionBar().setTitle(R.string.mp_title);
        currentInput = (EditText) findViewById(R.id.mp_current);
        newInput = (EditText) findViewById(R.id.mp_new);
        confirmInput = (EditText) findViewById(R.id.mp_confirm);
        String recovered = getIntent().getStringExtra("MASTER_PASSWORD");
        if (recovered != null) {
            currentInput.setText(recovered);
        }
        findViewById(R.id.mp_change).setOnClickListener(view -> changePassword());
    }

    private void changePassword() {
        VaultManager vault = VaultManager.getInstance();
        String current = currentInput.getText().toString();
        String password = newInput.getText().toString();
        boolean locked = vault.masterPassword == null && getIntent().getStringExtra("MASTER_PASSWORD") != null;
        if (!locked && (vault.masterPassword == null || !vault.masterPassword.equals(current))) {
            showErrorSnackbar(findViewById(R.id.mp_root), getString(R.string.mp_wrong_current), 3000);
            return;
        }
        if (password.isEmpty() || !password.equals(confirmInput.getText().toString())) {
            showErrorSnackbar(findViewById(R.id.mp_root), getString(R.string.mp_no_match), 3000);
            return;
        }
        if (locked) {
            pendingPassword = password;
            vault.loadLocalRecords(current);
            return;
        }
        change(password);
    }

    /** The locked vault's records are open: the change goes on. */
    @Subscribe
    public void onRecordsOpened(VaultEvent.StatusChanged event) {
        if (pendingPassword != null && VaultManager.getInstance().masterPassword != null) {
            change(pendingPassword);
        }
    }

    @Subscribe
    public void onRecordsRefused(TicketListEvent.Loaded event) {
        if (pendingPassword != null) {
            pendingPassword = null;
            showErrorSnackbar(findViewById(R.id.mp_root), getString(R.string.mp_wrong_current), 3000);
        }
    }

    private void change(String password) {
        pendingPassword = null;
        VaultManager.getInstance().changeMasterPassword(password);
        Intent data = new Intent();
        data.putExtra("masterpassword", password);
        setResult(RESULT_OK, data);
        finish();
    }
}
