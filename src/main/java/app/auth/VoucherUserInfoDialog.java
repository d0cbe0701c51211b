package app.auth;

import android.os.Bundle;
import android.widget.Toast;

import com.fsecure.key.internal.pojo.VoucherDescriptor;

/**
 * Asks for the e-mail address to which the shop sends its offer. The address can be sent only
 * once the consent box is ticked.
 */
final class VoucherUserInfoDialog extends VoucherInputDialog {
    VoucherUserInfoDialog(ActivityContext context, VoucherDescriptor descriptor) {
        super(context, descriptor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_voucher_user_info;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        onInputChanged();
    }

    @Override
    protected void onInputChanged() {
        confirmButton.setEnabled(checkBox.isChecked() && input.getText().toString().trim().length() > 0);
    }

    @Override
    protected void onSubmit() {
        Toast.makeText(getContext(), R.string.voucher_user_info_sent, Toast.LENGTH_SHORT).show();
    }
}
