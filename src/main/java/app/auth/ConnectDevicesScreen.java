package app.auth;

import android.view.View;

/**
 * The connect-devices screen: ConnectDevicesActivity on its layout, whose root (the snackbar
 * anchor) shows the error snackbars.
 */
public class ConnectDevicesScreen extends ConnectDevicesActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_connect_devices;
    }

    @Override
    protected View getContentRoot() {
        return findViewById(R.id.anchor_snackbar);
    }
}
