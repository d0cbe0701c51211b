/*
 * Runs the in-app subscription purchase screen. It checks the install origin, creates the shared
 * BillingHelper and binds it to the com.android.vending billing service, and PriceBinder fills the
 * price buttons once inventory loads. A button click goes to purchaseClicked, which records a
 * Purchase for analytics, asks the service for a buy intent and launches it under request code
 * 7001. The result returns through onActivityResult to the helper, which calls the listener built
 * in the constructor to store a ticket or report failure. The static helper is disposed and
 * cleared in onDestroy.
 */
package app.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

public class PurchaseActivity extends ActivityContext {

  /**
   * Static, so it is shared across instances: set in loadContentViews, read by onActivityResult
   * and purchaseClicked, and nulled in onDestroy, which is why each reader checks it for null.
   */
  public static BillingHelper billingHelper;
  /**
   * Set by purchaseClicked before the flow starts; the purchase listener reads it only for
   * analytics and skips tracking while it is still null.
   */
  private Purchase purchase = null;

  public PurchaseActivity() {
    // Both listeners are created here, before loadContentViews starts billing setup.
    inventoryListener = new PriceBinder(this);
    purchaseListener =
        new BillingHelper.PurchaseFinishedListener() {
          @Override
          public final void onPurchaseFinished(BillingResult result, BillingResult.PurchaseInfo purchaseInfo) {
            // A null billing message becomes "Unknown error" so the snackbar and the analytics
            // event always carry text.
            String rawMessage = result.message;
            String message = rawMessage;
            if (rawMessage == null) {
              message = "Unknown error";
            }
            // Success needs response code 0 and non-null purchase info; anything else falls to the
            // generic failure path below, whose label is "INAPP" plus the code, e.g. code 1 gives
            // "INAPP1".
            if ((result.responseCode == 0) && (purchaseInfo != null)) {
              // SKUs are compared ignoring case against the two offered subscriptions and one test
              // SKU; an unlisted SKU is treated as a failure even with code 0, and no ticket is
              // stored.
              if ((!purchaseInfo.sku.equalsIgnoreCase("fsecure.key.07_2018.1_month.continuous"))
                  && (!purchaseInfo.sku.equalsIgnoreCase("fsecure.key.07_2018.12_month.continuous"))
                  && (!purchaseInfo.sku.equalsIgnoreCase("fsecurekeytest2"))) {
                if (purchase != null) {
                  AnalyticsEvent event = new AnalyticsEvent("error-purchase", "", AnalyticsEvent.EventType.OTHER, message);
                  Analytics.trackPurchaseFailure(Analytics.PurchaseStage.FAILED, purchase, event, false);
                }
                showErrorSnackbar(
                    findViewById(R.id.license_coordinatorLayout_purchase),
                    getString(R.string.inapp_error_title) + ": " + "Unknown SKU",
                    4000);
                return;
              }
              // The ticket is stored before completion is tracked and before the confirmation is
              // shown.
              PurchaseStore.addTicket(purchaseInfo);
              if (purchase != null) {
                Analytics.trackPurchase(Analytics.PurchaseStage.COMPLETED, purchase, false);
              }
              showSnackbar(
                  findViewById(R.id.license_coordinatorLayout_purchase),
                  getString(R.string.inapp_confirmation_main),
                  4000);
              return;
            }
            AnalyticsEvent event =
                new AnalyticsEvent(
                    "error-purchase",
                    "INAPP" + String.valueOf(result.responseCode),
                    AnalyticsEvent.EventType.OTHER,
                    message);
            if (purchase != null) {
              Analytics.trackPurchaseFailure(Analytics.PurchaseStage.FAILED, purchase, event, false);
            }
            showErrorSnackbar(
                findViewById(R.id.license_coordinatorLayout_purchase),
                getString(R.string.inapp_error_title) + ": " + message,
                4000);
          }
        };
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_purchase;
  }

  @Override
  protected void loadContentViews()
  {
    // The expected install origin comes from decrypt with a seed, offset and length derived from
    // resources and the target SDK; on failure the toast uses the application context because the
    // activity finishes right away.
    if (!PurchaseVerifier.verify(this, decrypt((char) (getResources().getString(2131624373).substring(0, 2).codePointAt(0) - '1'), getResources().getString(R.string.hashNum).substring(0, 1).codePointAt(0) - '5', getApplicationInfo().targetSdkVersion - 1).intern())) {
      Toast.makeText(AppContextHolder.getAppContext(), getResources().getString(R.string.install_origin_error), Toast.LENGTH_SHORT).show();
      finish();
    }
    else {
      // The helper is built with a decrypted string argument, and its setup is then carried out
      // inline below.
      billingHelper = new BillingHelper(this, decrypt((char) ((getResources().getInteger(R.integer.huk_pre) & 0xFFFFFFFC) - 4), "Drawer open".substring(0, 11).codePointAt(3) - '[', getResources().getString(R.string.hashNum).substring(0, 1).length() + 391).intern());
      try {
        BillingHelper helper = billingHelper;
        BillingHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new BillingSetupListener(this);
        // Setup may run only once per helper and never after disposal; either exception lands in
        // the catch below.
        if (helper.disposed) {
          throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        if (helper.setupDone) {
          throw new IllegalStateException("IAB helper is already set up.");
        }
        helper.serviceConnection = new BillingHelper.SetupConnection(helper, onIabSetupFinishedListener);

        // The service is bound only if the package manager resolves it; otherwise setup is marked
        // done and the listener gets response 3 at once, so the listener hears back in both cases.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = helper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if ((intentServices != null) && (!intentServices.isEmpty())) {
          helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
          helper.setupDone = true;
          onIabSetupFinishedListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
      } catch (Exception e) {
        // Any setup exception shows the setup-failed snackbar and closes the screen.
        showSnackbar(findViewById(R.id.license_coordinatorLayout_purchase), getString(R.string.setup_billing_failed), 4000);
        finish();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result can arrive after onDestroy has cleared the helper; it is then dropped without
    // reaching the superclass.
    if (billingHelper == null) {
      return;
    }
    // The helper claims the request codes it issued, such as 7001 from purchaseClicked; any other
    // result goes to the superclass.
    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void purchaseClicked(View view) {
    try {
      // The tag is the SkuTag attached by PriceBinder.showPriceButton.
      BillingResult.SkuTag tag = (BillingResult.SkuTag) view.getTag();
      purchase = new Purchase(tag.sku, tag.currencyCode, Long.valueOf(tag.priceMicros), tag.title, Boolean.FALSE);
      // STARTED is tracked before the helper null check, so a click with no helper still logs a
      // start.
      Analytics.trackPurchase(Analytics.PurchaseStage.STARTED, purchase, false);
      if (billingHelper == null) {
        return;
      }
      BillingHelper localBillingHelper = billingHelper;
      String sku = tag.sku;
      BillingHelper.PurchaseFinishedListener localPurchaseFinishedListener = this.purchaseListener;
      String payload = decrypt((char) (getApplicationInfo().targetSdkVersion + 42157), getApplicationInfo().targetSdkVersion + 483, (getResources().getInteger(R.integer.huk_pre) & 0xFFFFFFFC) + 37).intern();
      String itemType = BillingHelper.decode('\0', 4, 0).intern();
      // The guards mirror setup: the helper must be set up and not disposed.
      if (localBillingHelper.disposed) {
        throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
      }
      if (!localBillingHelper.setupDone) {
        throw new IllegalStateException("IAB helper is not set up. Can't perform operation: "
            .concat(String.valueOf("launchPurchaseFlow")));
      }
      // Each path below that does not launch the purchase UI calls endAsyncOperation, pairing it
      // with this call.
      localBillingHelper.beginAsyncOperation("launchPurchaseFlow");
      if (itemType.equals(BillingHelper.decode('\0', 4, 0).intern())) {
        // Without subscription support the listener gets -1009 with null purchase info, which it
        // reports as a failure.
        if (!localBillingHelper.subscriptionsSupported) {
          BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
          localBillingHelper.endAsyncOperation();
          if (localPurchaseFinishedListener != null) {
            localPurchaseFinishedListener.onPurchaseFinished(result, null);
          }
          return;
        }
      }
      try {
        // Buy intents are requested with billing API version 3 for this package, SKU, item type
        // and payload.
        Bundle buyIntentBundle = localBillingHelper.service.getBuyIntent(3, localBillingHelper.context.getPackageName(), sku, itemType, payload);
        int responseCode = BillingHelper.getResponseCode(buyIntentBundle);
        // On code 0 the helper stores request code 7001, the listener and the item type so
        // handleActivityResult can match the result and dispatch it; the async operation stays
        // open until then.
        if (responseCode == 0) {
          PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable(BillingHelper.decode('\0', 10, 4).intern());
          localBillingHelper.requestCode = 7001;
          localBillingHelper.purchaseListener = localPurchaseFinishedListener;
          localBillingHelper.purchasingItemType = itemType;
          startIntentSenderForResult(pendingIntent.getIntentSender(), 7001, new Intent(), 0, 0, 0);
          return;
        }
        // Any non-zero code ends the operation and reports "Unable to buy item" with the service's
        // own code.
        BillingHelper.describeResponse(responseCode);
        localBillingHelper.endAsyncOperation();
        BillingResult result = new BillingResult(responseCode, "Unable to buy item");
        if (localPurchaseFinishedListener != null) {
          localPurchaseFinishedListener.onPurchaseFinished(result, null);
        }
      } catch (IntentSender.SendIntentException e) {
        ErrorLogger.log(e);
        localBillingHelper.endAsyncOperation();
        // A send failure is reported as -1004, a remote call failure below as -1001; both are
        // logged first.
        BillingResult result = new BillingResult(-1004, "Failed to send intent.");
        if (localPurchaseFinishedListener != null) {
          localPurchaseFinishedListener.onPurchaseFinished(result, null);
        }
      } catch (RemoteException e) {
        ErrorLogger.log(e);
        localBillingHelper.endAsyncOperation();
        BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
        if (localPurchaseFinishedListener != null) {
          localPurchaseFinishedListener.onPurchaseFinished(result, null);
        }
      }
    }
    catch (Purchase.PurchaseStateException e) {
    }
    catch (BillingHelper.BillingException e) {
    }
  }

  // Decodes length characters from the string table, starting at offset, using the seed and key.
  public static String decrypt(char seed, int offset, int length) {
    // Each output char is the table char at offset + i XORed with i * key and seed; * binds
    // tighter than ^, so the product is computed first, in long arithmetic, and the cast keeps the
    // low 16 bits. At i = 0 the product is zero, so only the seed changes that char.
    char[] resultCharArr = new char[length];

    for (int i = 0; i < length; i++) {
      resultCharArr[i] = (char) (string_table[offset + i] ^ i * key ^ seed);
    }

    return new String(resultCharArr);
  }

  @Override
  @Subscribe
  public void onPurchaseSucceeded(ActivityArgs args) {
    super.onPurchaseSucceeded(args);
    // -1 is Activity.RESULT_OK; the result screen is then opened and this one closed.
    setResult(-1);
    startActivity(new Intent(this, PurchaseResultActivity.class));
    finish();
  }

  @Override
  public void onDestroy() {
    if (billingHelper != null) {
      try {
        // The field is cleared only if dispose returns normally; if it throws, the static
        // reference stays set.
        billingHelper.dispose();
        billingHelper = null;
      } catch (Exception e) {
        // failures while disposing the billing helper are ignored
      }
    }
    super.onDestroy();
  }

  @Override
  protected String getUpstreamViewName() {
    // The view name is decrypted with arguments derived from the flag resource and the target SDK
    // version.
    return decrypt((char) (getResources().getString(R.string.flag).substring(0, 2).length() - 2), getApplicationInfo().targetSdkVersion + 524, getResources().getString(R.string.flag).substring(0, 2).codePointAt(1) - '\026').intern();
  }

  private static char[] string_table = new char[] {};
  private static long key = -8200037319589297388L;

  public BillingHelper.InventoryListener inventoryListener;
  private BillingHelper.PurchaseFinishedListener purchaseListener;

  /**
   * Fills price buttons from loaded inventory and forwards their clicks to purchaseClicked.
   */
  private final class PriceBinder implements BillingHelper.InventoryListener, View.OnClickListener
  {
    private PurchaseActivity activity;

    PriceBinder(PurchaseActivity activity)
    {
      this.activity = activity;
    }

    private void showPriceButton(Inventory inventory, View view, Button button, String sku, int labelRes)
    {
      // A SKU missing from the inventory leaves its layout and button untouched.
      BillingResult.SkuTag skuTag = inventory.skuDetails.get(sku);
      if (skuTag == null) {
        return;
      }
      String price = skuTag.price;
      // 0 is View.VISIBLE; the tag set on the button is what purchaseClicked reads back.
      view.setVisibility(0);
      button.setTag(skuTag);
      button.setText(price + " " + this.activity.getResources().getString(labelRes));
      button.setVisibility(0);
      button.setOnClickListener(this);
    }

    @Override
    public final void onInventoryLoaded(BillingResult result, Inventory inventory)
    {
      // Any non-zero response leaves both price buttons unset.
      if ((result.responseCode == 0) != true) {
        return;
      }
      showPriceButton(inventory, this.activity.findViewById(R.id.license_layout_1_month), (Button)this.activity.findViewById(R.id.license_priceButton_1_month), "fsecure.key.07_2018.1_month.continuous", R.string.inapp_6_string_for_1_month);
      showPriceButton(inventory, this.activity.findViewById(R.id.license_layout_12_month), (Button)this.activity.findViewById(R.id.license_priceButton_12_month), "fsecure.key.07_2018.12_month.continuous", R.string.inapp_6_string_for_12_months);
    }

    @Override
    public final void onClick(View view)
    {
      // The clicked button carries the SkuTag set in showPriceButton.
      this.activity.purchaseClicked(view);
    }
  }
}
