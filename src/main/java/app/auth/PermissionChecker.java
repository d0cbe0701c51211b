package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

/**
 * Activity calls that close screens, start them for a result and ask for permissions.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /**
     * Closes this activity and every activity below it in the same task.
     */
    public static void check(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Finishes the activity after its exit transition has run.
     */
    public static void finishSafely(Activity activity) {
        activity.finishAfterTransition();
    }

    public static void startSafely(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
