package app.auth;

import android.view.View;

import com.fsecure.key.internal.BusProvider;

/**
 * Drawer item "recovery code": closes the drawer and asks for the recovery settings
 * (onOpenSettings).
 */
final class LicenseMainActivity$3 implements View.OnClickListener {
    private final LicenseMainActivity activity;

    LicenseMainActivity$3(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseMainActivity.access$3200(activity).closeDrawers();
        BusProvider.getInstance().post(new SettingsEvent.Open());
    }
}
