/*
 * Click handler that opens PasswordActivity from the given host activity, whichever view was
 * clicked.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

public final class StartActivityClickListener implements View.OnClickListener {
    private final HostActivity host;

    public StartActivityClickListener(HostActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        HostActivity hostactivity = host;
        // The intent is explicit and names PasswordActivity by class.
        hostactivity.startActivity(new Intent(hostactivity, PasswordActivity.class));
    }
}
