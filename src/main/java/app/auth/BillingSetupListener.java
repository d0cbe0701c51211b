package app.auth;

/** Ends the billing setup of PurchaseActivity: on success it loads the inventory for the price buttons. */
final class BillingSetupListener implements BillingHelper.OnIabSetupFinishedListener {
    private final PurchaseActivity activity;

    BillingSetupListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            activity.showErrorSnackbar(activity.findViewById(R.id.license_coordinatorLayout_purchase),
                    activity.getString(R.string.inapp_error_title) + ": " + result.message, 4000);
            return;
        }
        BillingHelper helper = PurchaseActivity.billingHelper;
        if (helper == null) {
            return;
        }
        helper.queryInventoryAsync(activity.inventoryListener);
    }
}
