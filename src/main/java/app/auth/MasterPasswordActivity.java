package app.auth;

import android.content.Intent;
import android.widget.EditText;

/**
 * Changes the master password of the open vault (flow VaultManager$16). Started with
 * "MASTER_PASSWORD" (a recovered password, from RecoveryCodeActivity) it shows that password as
 * the current one. A change returns RESULT_OK with the new password as "masterpassword".
 */
public class MasterPasswordActivity extends BaseActivity {
    private EditText currentInput;
    private EditText newInput;
    private EditText confirmInput;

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
        if (vault.masterPassword == null || !vault.masterPassword.equals(current)) {
            showErrorSnackbar(findViewById(R.id.mp_root), getString(R.string.mp_wrong_current), 3000);
            return;
        }
        if (password.isEmpty() || !password.equals(confirmInput.getText().toString())) {
            showErrorSnackbar(findViewById(R.id.mp_root), getString(R.string.mp_no_match), 3000);
            return;
        }
        vault.changeMasterPassword(password);
        Intent data = new Intent();
        data.putExtra("masterpassword", password);
        setResult(RESULT_OK, data);
        finish();
    }
}
