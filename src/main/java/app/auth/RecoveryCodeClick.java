package app.auth;

import android.view.View;

import com.fsecure.key.internal.BusProvider;

/**
 * Drawer item "recovery code": closes the drawer and asks for the recovery settings
 * (onOpenSettings).
 */
final class RecoveryCodeClick implements View.OnClickListener {
    private final LicenseMainActivity activity;

    RecoveryCodeClick(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.drawerOf(activity).closeDrawers();
        BusProvider.getInstance().post(new SettingsEvent.Open());
    }
}
