package app.auth;

import android.content.Context;
import android.os.Process;

/**
 * Tells whether this process holds a permission: 0 when granted, -1 when not.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
