/*
 * A voucher dialog whose confirm action does nothing and whose layout is R.layout.dialog_voucher.
 * Construction passes straight through to VoucherDialog.
 */
package app.auth;

import com.fsecure.key.internal.pojo.VoucherDescriptor;

final class VoucherDescriptorView extends VoucherDialog {
    protected VoucherDescriptorView(BaseActivity baseActivity, VoucherDescriptor voucherDescriptor) {
        super(baseActivity, voucherDescriptor);
    }

    @Override
    protected final void onConfirm() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.dialog_voucher;
    }
}
