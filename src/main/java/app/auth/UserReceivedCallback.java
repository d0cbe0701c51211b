/*
 * Continues a join attempt once a build id has been fetched. A non-empty id is stored as the build
 * id. The same token check and join request as ConnectDevicesActivity's button then run against
 * that activity's views, with JoinRequestCallback reporting failures.
 */
package app.auth;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.JoinGetRequest;

final class UserReceivedCallback extends UserIdCallback {

  private ConnectDevicesActivity activity;

  UserReceivedCallback(ConnectDevicesActivity activity) {
    this.activity = activity;
  }

  @Override public final void onUserReceived(String token) {
    if (!token.isEmpty()) {
      VersionInfo.setBuildId(token);
      activity.showProgressDialog(R.string.connect_progress_title, activity.getString(R.string.connect_progress_msg));
      String tokenVal = activity.tokenInput.getText().toString();
      // An empty token sends nothing; only the progress dialog and join button are restored.
      if (tokenVal.isEmpty()) {
        activity.dismissProgressDialog();
        activity.joinButton.setEnabled(true);
      } else {
        VaultManager vaultManager = VaultManager.getInstance();
        JoinRequestCallback callback = new JoinRequestCallback(activity);
        JoinGetRequest request = new JoinGetRequest();
        request.setToken(tokenVal);
        if (!Session.getUser().isEmpty()) {
          request.setUser(Session.getUser());
        }
        if (!VersionInfo.getBuildId().isEmpty()) {
          request.setDev(VersionInfo.getBuildId());
        }
        PreferenceStore.get("referral_stored");
        ReferralInfo.load();
        request.setConstraint_id("53784005");
        HttpClient.getBackendApi().joinGet(request).enqueue(new JoinCallback(vaultManager, callback));
      }
    }
  }
}
