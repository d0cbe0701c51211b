package app.auth;

import android.content.Context;

/** The install-origin check: purchases are offered only when the app came from the expected installer. */
final class PurchaseVerifier {
    private PurchaseVerifier() {
    }

    static boolean verify(Context context, String expectedInstaller) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && installer.equals(expectedInstaller);
    }
}
