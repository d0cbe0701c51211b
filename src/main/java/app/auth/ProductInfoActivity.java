package app.auth;

import android.widget.TextView;

/**
 * Shows the app's version and the subscription the vault holds: its product and end date, or that
 * there is none.
 */
public class ProductInfoActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.main_screen_product_info;
    }

    @Override
    protected void loadContentViews() {
        ((TextView) findViewById(R.id.ms_product_version)).setText(getString(R.string.ms_product_version, VersionInfo.getVersionName()));
        TextView product = (TextView) findViewById(R.id.ms_product_name);
        TextView expiry = (TextView) findViewById(R.id.ms_product_expiry);
        if (PurchaseStore.hasTicket()) {
            product.setText(PurchaseStore.getProductName());
            expiry.setText(getString(R.string.ms_product_expiry, PurchaseStore.getExpiryDate()));
        } else {
            product.setText(R.string.ms_product_free);
            expiry.setText("");
        }
    }
}
