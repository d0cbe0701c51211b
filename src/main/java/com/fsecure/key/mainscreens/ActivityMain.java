package com.fsecure.key.mainscreens;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.auth.BaseActivity;
import app.auth.BillingResult;
import app.auth.ConnectDevicesScreen;
import app.auth.Crypto;
import app.auth.FingerprintDialogFragment;
import app.auth.KeyStoreCipher;
import app.auth.LicenseMainActivity;
import app.auth.PasswordActivity;
import app.auth.PasswordSetupActivity;
import app.auth.PermissionChecker;
import app.auth.Prefs;
import app.auth.R;
import app.auth.RecoveryCodeActivity;
import app.auth.Subscribe;
import app.auth.TicketListEvent;
import app.auth.VaultManager;
import app.auth.UnlockCallback;

import com.fsecure.key.internal.pojo.Blob;
import com.google.gson.Gson;

/**
 * The unlock screen, started by LicenseMainActivity while no vault is loaded. The master password
 * is checked against the stored records (flow UnlockCallback); a right one reopens
 * LicenseMainActivity with "isloaded" false and "masterpassword", which loads the vault. With no
 * readable records (first run) it shows the user guide (PasswordActivity) until it is seen, then
 * offers a new vault (PasswordSetupActivity) or a join (ConnectDevicesScreen); either one, done,
 * opens the vault the same way. With fingerprint unlock chosen, the fingerprint dialog is shown
 * over it ("use password" leaves the typing). A recovery code (RecoveryCodeActivity) gives back a
 * forgotten password and opens the vault with it.
 */
public class ActivityMain extends BaseActivity implements FingerprintDialogFragment.FingerprintListener {
    static final int REQUEST_NEW_VAULT = 1;
    static final int REQUEST_CONNECT = 2;
    static final int REQUEST_RECOVERY = 3;
    private EditText passwordInput;
    private View errorLabel;

    @Override
    protected int getContentView() {
        return R.layout.vault_screens_unlock;
    }

    @Override
    protected void loadContentViews() {
        getSupportActionBar().setTitle(R.string.unlock_title);
        passwordInput = (EditText) findViewById(R.id.unlock_password);
        errorLabel = findViewById(R.id.unlock_error);
        if (VaultManager.getInstance().isRecordsCorrupt()) {
            // A new install shows the user guide once; its start button leads back here.
            if (!"seen".equals(Prefs.get("user_guide"))) {
                startActivity(new Intent(this, PasswordActivity.class));
                finish();
                return;
            }
            findViewById(R.id.unlock_panel).setVisibility(View.GONE);
            findViewById(R.id.first_run_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.first_run_create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(ActivityMain.this, PasswordSetupActivity.class), REQUEST_NEW_VAULT);
                }
            });
            findViewById(R.id.first_run_connect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(ActivityMain.this, ConnectDevicesScreen.class), REQUEST_CONNECT);
                }
            });
        } else if (Prefs.getBoolean("use_fingerprint") && !Prefs.get("master_password").isEmpty()) {
            new FingerprintDialogFragment().show(getFragmentManager(), "fingerprint");
        }
        findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPassword(passwordInput.getText().toString());
            }
        });
        findViewById(R.id.unlock_recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityMain.this, RecoveryCodeActivity.class), REQUEST_RECOVERY);
            }
        });
    }

    private void checkPassword(String password) {
        errorLabel.setVisibility(View.GONE);
        Blob blob = new Gson().fromJson(Prefs.get("records"), Blob.class);
        Crypto.deriveKey(password, blob.getSalt(), new UnlockCallback(VaultManager.getInstance(), blob, password));
    }

    /** The fingerprint opens the master password kept with the device key store. */
    @Override
    public void onFingerprintConfirmed() {
        String password = KeyStoreCipher.decrypt(Prefs.get("master_password"));
        if (!password.isEmpty()) {
            checkPassword(password);
        }
    }

    /** The fingerprints or their key changed: the password is typed from now on. */
    @Override
    public void onFingerprintChanged() {
        Prefs.putBoolean("use_fingerprint", false);
    }

    /** The password opened the stored records: it comes back as the key. */
    @Subscribe
    public void onPasswordAccepted(BillingResult.KeyReady event) {
        if (!isFinishing()) {
            openVault(event.key);
        }
    }

    @Subscribe
    public void onPasswordRefused(TicketListEvent.Loaded event) {
        if (!isFinishing()) {
            passwordInput.setText("");
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recovery code's result carries the (changed) master password
        String password = requestCode == REQUEST_RECOVERY && data != null
                ? data.getStringExtra("masterpassword") : VaultManager.getInstance().masterPassword;
        if (resultCode == RESULT_OK && password != null) {
            openVault(password);
        }
    }

    /** Back leaves the app rather than showing the locked main screen below. */
    @Override
    public void onBackPressed() {
        PermissionChecker.check(this);
    }

    private void openVault(String password) {
        Intent intent = new Intent(this, LicenseMainActivity.class);
        intent.putExtra("isloaded", false);
        intent.putExtra("masterpassword", password);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
