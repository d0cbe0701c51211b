package app.auth;

import android.content.pm.PackageManager;

import java.util.Date;

/**
 * Package facts the rate prompt reads.
 */
final class RateUtils {
    private RateUtils() {
    }

    /**
     * Returns when the package was first installed, or null when it is not installed.
     */
    static Date getInstallDate(PackageManager packageManager, String packageName) {
        try {
            return new Date(packageManager.getPackageInfo(packageName, 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
