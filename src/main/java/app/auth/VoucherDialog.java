/*
 * Base alert dialog for a voucher, where each subclass supplies the layout and the confirm action.
 * onCreate fills in the descriptor's logo and prefix and an optional version footer. It also wires
 * the submit button to run onConfirm and then dismiss the dialog.
 */
package app.auth;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fsecure.key.internal.pojo.VoucherDescriptor;

abstract class VoucherDialog extends AlertDialog {
    protected Button confirmButton;
    private VoucherDescriptor descriptor;
    private VoucherPresenter presenter;

    protected VoucherDialog(ActivityContext activityContext, VoucherDescriptor descriptor) {
        super(activityContext);
        this.descriptor = descriptor;
        this.presenter = new VoucherPresenter(this);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(getLayoutId());
        getWindow().clearFlags(131080);
        // Every subclass layout must contain the icon and the submit button, since those lookups
        // are used without a null check. The version footer is optional and is checked for null.
        ImageView logoImageView = (ImageView) findViewById(R.id.voucher_icon);
        logoImageView.setImageResource(descriptor.getLogo());
        logoImageView.setContentDescription(descriptor.getPrefix());
        TextView versionView = (TextView) findViewById(R.id.voucher_footer_app);
        if (versionView != null) {
            versionView.setText(getContext().getString(R.string.uxaf_common_version) + " " + VersionInfo.getVersionName());
        }
        confirmButton = (Button) findViewById(R.id.voucher_submit);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The action runs before dismiss, so it can still read the dialog's views.
                onConfirm();
                dismiss();
            }
        });
    }


    protected abstract int getLayoutId();

    protected abstract void onConfirm();
}
