package app.auth;

import android.view.View;
import android.widget.TextView;

import com.fsecure.key.internal.pojo.Ticket;

/**
 * The subscription screen, opened after a purchase and from the renew offers: it shows the
 * best sync ticket's product and expiry date, or that there is none. A voucher subscription's
 * status opens the voucher's descriptor (VoucherDescriptorView); the offer button has the shop's
 * offer sent by e-mail (VoucherUserInfoDialog).
 */
public class PurchaseResultActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_purchase_result;
    }

    @Override
    protected void loadContentViews() {
        setTitle(R.string.purchase_result_title);
        findViewById(R.id.purchase_result_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ticket ticket = PurchaseStore.getActiveTicket();
                if (ticket != null && ticket.isVoucher()) {
                    new VoucherDescriptorView(PurchaseResultActivity.this, new VoucherParser().parse(ticket.getVoucherId())).show();
                }
            }
        });
        findViewById(R.id.purchase_result_offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new VoucherUserInfoDialog(PurchaseResultActivity.this, new VoucherParser().parse("")).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView status = (TextView) findViewById(R.id.purchase_result_status);
        if (PurchaseStore.hasTicket()) {
            status.setText(getString(R.string.purchase_result_active, PurchaseStore.getProductName(), PurchaseStore.getExpiryDate()));
        } else {
            status.setText(R.string.purchase_result_none);
        }
    }
}
