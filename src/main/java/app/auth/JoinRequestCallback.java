/*
 * Reports a failed join request to the activity that created it. It closes the progress dialog,
 * re-enables the join button, and shows the failure code in an error snackbar and an analytics
 * event; onSuccess does nothing.
 */
package app.auth;

final class JoinRequestCallback implements ResponseCallback {

  private ConnectDevicesActivity activity;

  JoinRequestCallback(ConnectDevicesActivity activity) {
    this.activity = activity;
  }

  @Override public final void onSuccess(Object dataObject) {
  }

  @Override public final void onFailure(String code) {
    activity.dismissProgressDialog();
    activity.joinButton.setEnabled(true);
    String userMsg = code;
    // Codes "1" and "2" map to the invalid-token and wrong-blob texts. Any other code is shown as
    // it is, so "7" appears after the join failure text and ": ".
    if (code.equalsIgnoreCase("1")) {
      userMsg = activity.getResources().getString(R.string.connect_invalid_token);
    } else if (code.equalsIgnoreCase("2")) {
      userMsg = activity.getResources().getString(R.string.error_wrong_blob);
    }
    activity.showErrorSnackbar(activity.getContentRoot(),
        activity.getString(R.string.join_respond_failed) + ": " + userMsg, 6000);
    Analytics.logEvent("connect-devices", null,
        new AnalyticsEvent("error-connect-devices", "CONNECT",
            AnalyticsEvent.EventType.OTHER, "Sync error: " + String.valueOf(code)),
        false);
  }
}
