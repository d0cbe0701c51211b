/*
 * Runs the screen where a user types a token to join other devices. The join button builds a join
 * request and sends it through the backend API. When no build id is stored yet, it first fetches
 * one and lets UserReceivedCallback send the request. Results come back as subscribed events. A
 * device-connected event sets a flag that gates the success paths in onSyncComplete and
 * onJoinResult. Failure events re-enable the button, ask for the master password again, or discard
 * local vault state. On success the activity shows a snackbar, or a toast on older platforms, and
 * finishes with RESULT_OK.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.JoinGetRequest;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.util.ArrayList;

/**
 * Subclasses supply the layout root through getContentRoot, which JoinRequestCallback uses to
 * anchor its error snackbar.
 */
abstract class ConnectDevicesActivity extends BaseActivity {
  /**
   * Package-visible so JoinRequestCallback and UserReceivedCallback can re-enable the button and
   * read the token typed here.
   */
  Button joinButton;
  EditText tokenInput;
  /**
   * Set only by onDevicesConnected. Until then onSyncComplete ignores syncs and onJoinResult
   * treats every status change as a failed attempt.
   */
  private boolean devicesConnected = false;
  /**
   * Read from the launching intent's "recoverycreated" extra, defaulting to false. Together with
   * devicesConnected it selects the longer recovery message in showResultSnackbar.
   */
  private boolean recoveryCreated = false;

  @Override protected void loadContentViews() {

    Intent intent = getIntent();
    if (intent != null) {
      recoveryCreated = intent.getBooleanExtra("recoverycreated", false);
    }

    TextView connecting_text = findViewById(R.id.connect_instructions);
    tokenInput = findViewById(R.id.token_input);
    joinButton = findViewById(R.id.join_button);
    // The button disables itself on each click and stays disabled while a request is in flight.
    // The places that re-enable it all handle an empty token or an unsuccessful result.
    joinButton.setOnClickListener(btn -> {
      joinButton.setEnabled(false);
      // With no stored build id the request is deferred. UserReceivedCallback stores the fetched
      // id and then repeats the same token check and request built below.
      if (VersionInfo.getBuildId().isEmpty()) {
        Crypto.fetchId(new UserReceivedCallback(ConnectDevicesActivity.this));
      } else {
        showProgressDialog(R.string.connect_progress_title, getString(R.string.connect_progress_msg));
        String token = tokenInput.getText().toString();
        // An empty token sends nothing: the dialog just shown is dismissed and the button
        // re-enabled.
        if (token.isEmpty()) {
          dismissProgressDialog();
          joinButton.setEnabled(true);
        } else {
          VaultManager vaultManager = VaultManager.getInstance();
          JoinRequestCallback callback = new JoinRequestCallback(ConnectDevicesActivity.this);
          JoinGetRequest request = new JoinGetRequest();
          request.setToken(token);
          // The user field is set only when the session user is non-empty, so a request can go out
          // without it.
          if (!Session.getUser().isEmpty()) {
            request.setUser(Session.getUser());
          }
          if (!VersionInfo.getBuildId().isEmpty()) {
            request.setDev(VersionInfo.getBuildId());
          }
          PreferenceStore.get("referral_stored");
          ReferralInfo.load();
          request.setConstraint_id("53784005");
          // The outcome reaches JoinRequestCallback through JoinCallback.
          HttpClient.getBackendApi().joinGet(request).enqueue(new JoinCallback(vaultManager, callback));
        }
      }
    });
    // The corrupted-records instructions replace the default text only when the vault reports
    // corrupt records and the "referral_stored" preference is non-empty. A null or empty value
    // keeps the default.
    if (VaultManager.getInstance().isRecordsCorrupt()) {
      String referral_stored = PreferenceStore.get("referral_stored");
      if (referral_stored != null && !referral_stored.isEmpty()) {
        connecting_text.setText(getResources().getString(R.string.connect_instructions_corrupted));
      }
    }
  }

  protected abstract View getContentRoot();

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_help, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * The help item opens HelpActivity with this screen's topic id. Every item, help included, is
   * still passed on to the superclass handler.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_help:
        Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.putExtra("topic", R.id.connect_devices);
        startActivity(helpIntent);
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Logs one analytics event per connect event. Nothing in this class sets the flag back to false.
   */
  @Subscribe public void onDevicesConnected(DeviceConnectedEvent event) {
    devicesConnected = true;
    Analytics.logEvent("connect-devices", null, null, false);
  }

  /**
   * Shows a password dialog and logs an incorrect-password analytics event. Clicking the view with
   * id dlg_cmd_cancel passes the typed text, with the event's blob and state, to decryptBlob,
   * closes the dialog and shows the progress dialog again.
   */
  @Subscribe public void onWrongMasterPassword(VaultEvent.RecordsLoaded event) {
    dismissProgressDialog();
    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectDevicesActivity.this);
    View layout = getLayoutInflater().inflate(R.layout.popup_enter_mp, (ViewGroup) findViewById(R.id.enter_mp_popup), false);

    builder.setView(layout);
    AlertDialog dialog = builder.create();

    EditText mpinput = layout.findViewById(R.id.mp_field);
    View cancel = layout.findViewById(R.id.dlg_cmd_cancel);
    cancel.setOnClickListener(btn -> {
      VaultManager vaultManager = VaultManager.getInstance();
      vaultManager.decryptBlob(mpinput.getText().toString(), event.blob, event.state, true);
      dialog.dismiss();
      showProgressDialog(R.string.connect_progress_title, getString(R.string.connect_progress_msg));
    });
    dialog.show();
    Analytics.logEvent("connect-devices", null,
        new AnalyticsEvent("error-connect-devices", "WRONGMP", AnalyticsEvent.EventType.USER, "Incorrect master password."),
        false);
  }

  /**
   * Handles synchronization results after the connect step.
   */
  @Subscribe public void onSyncComplete(BillingResult.Synced event) {
    // A sync that finishes before devices are connected is ignored and leaves any progress dialog
    // showing.
    if (!devicesConnected) {
      return;
    }

    dismissProgressDialog();
    // Below JELLY_BEAN a toast replaces the snackbar and the activity finishes at once. Otherwise
    // the snackbar's callbacks set the result and finish.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      showResultSnackbar();
    } else {
      Toast.makeText(this, getString(R.string.sync_result_success), Toast.LENGTH_LONG).show();
      setResult(RESULT_OK);
      finish();
    }
  }

  @Subscribe public void onFailtoDecriptLocaldata(VaultEvent event) {
    // Only the status "FAIL_DECRIPT", compared ignoring case, triggers the reset. Any other status
    // is ignored.
    if (!event.status.isEmpty() && event.status.equalsIgnoreCase("FAIL_DECRIPT")) {
      Toast.makeText(getApplicationContext(), getString(R.string.error_decript_local_data),
          Toast.LENGTH_LONG).show();

      // Replaces the staged state with a new VaultState and clears the current state before the
      // activity ends with RESULT_CANCELED.
      VaultManager vaultManager = VaultManager.getInstance();
      vaultManager.stagedState = new VaultState();
      vaultManager.currentState = null;
      SyncProgress syncProgress = vaultManager.syncState;
      // These three flags and state = 3 (idle) must change together.
      syncProgress.pending[0] = false;
      syncProgress.pending[1] = false;
      syncProgress.pending[2] = false;
      syncProgress.state = 3;
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Subscribe public void onJoinResult(VaultEvent.StatusChanged event) {
    // Before devices are connected, every status change counts as a failed attempt and re-enables
    // the button. Once connected, only an empty status is treated as success, and a non-empty one
    // leaves the dialog showing.
    if (!devicesConnected) {
      dismissProgressDialog();
      joinButton.setEnabled(true);
    } else {
      if (event.status.isEmpty()) { // Valid response
        dismissProgressDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          showResultSnackbar();
        } else {
          Toast.makeText(this, getString(R.string.sync_result_success), Toast.LENGTH_LONG).show();
          setResult(RESULT_OK);
          finish();
        }
      }
    }
  }

  private void showResultSnackbar() {

    String message = getString(R.string.sync_result_success);
    // 2000 applies to the plain success text. It becomes 8000 only when devices were connected and
    // a recovery was created, which also switches to the recovery message.
    int snackbarLength = 2000;

    if (devicesConnected && recoveryCreated) {
      message = getResources().getString(R.string.recovery_created_message, "Secure PWD");
      snackbarLength = 8000;
    }

    BaseTransientBottomBar snackbar = AppSnackbar.make(findViewById(R.id.anchor_snackbar), message, AppSnackbar.LENGTH_LONG);
    View tipView = snackbar.getView();
    TextView textView = tipView.findViewById(R.id.snackbar_text);
    textView.setTextColor(ColorResolver.resolve(this, R.color.snackbar_text));
    // Allows up to six lines so the longer recovery message fits.
    textView.setMaxLines(6);
    // This custom duration replaces the LENGTH_LONG passed to make.
    snackbar.duration = snackbarLength;
    snackbar.show();

    // onShown sets RESULT_OK; onDismissed also finishes, once the message has been shown.
    AppSnackbar.Callback callback = new AppSnackbar.Callback() {
      @Override public final void onDismissed() {
        setResult(RESULT_OK);
        finish();
      }

      @Override public final void onShown() {
        setResult(RESULT_OK);
      }
    };
    // callbacks may still be null here, so the list is created before the callback is added.
    if (snackbar.callbacks == null) {
      snackbar.callbacks = new ArrayList<>();
    }
    snackbar.callbacks.add(callback);
  }

}
