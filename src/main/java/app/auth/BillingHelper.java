/*
 * Drives in-app subscription billing through a bound billing service in three stages:
 * SetupConnection checks support once the service is bound, queryInventoryAsync loads the owned
 * items and their details off the main thread into an Inventory, and handleActivityResult closes a
 * purchase flow by parsing and verifying the returned purchase. The flags disposed, setupDone and
 * asyncInProgress are shared by these paths. Setup must finish before inventory queries or
 * purchase results are handled, only one async operation may run at a time, and dispose unbinds
 * and clears the references so later callbacks are dropped. Replies arrive as Bundles whose
 * RESPONSE_CODE getResponseCode normalises.
 */
package app.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app subscriptions through the store's billing service, which PurchaseActivity binds. Only a
 * service in this process is spoken to (see SetupConnection); where the host resolves none,
 * setup ends with "billing unavailable" and nothing is bought.
 */
public final class BillingHelper {
    /**
     * Keys of the service's Bundles and Intent extras: getResponseCode reads RESPONSE_CODE,
     * handleActivityResult reads PURCHASE_DATA and DATA_SIGNATURE, and querySkuDetails reads
     * ITEM_LIST and DETAILS_LIST and sends ITEM_ID_LIST.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String DETAILS_LIST = "DETAILS_LIST";

    /**
     * Set by dispose. Afterwards queryInventoryAsync throws, onServiceConnected and
     * handleActivityResult return early, and finished inventory loads are not delivered.
     */
    boolean disposed = false;
    /**
     * Becomes true once onServiceConnected has an answer, including "no service". Until then
     * handleActivityResult ignores results and queryInventoryAsync throws.
     */
    boolean setupDone = false;
    boolean subscriptionsSupported = false;
    /**
     * Guard pair kept by beginAsyncOperation and endAsyncOperation; asyncOperation names the
     * running operation for the error message.
     */
    boolean asyncInProgress = false;
    String asyncOperation = "";
    /**
     * Application context from the constructor, used for the package name and for unbinding;
     * dispose clears it.
     */
    Context context;
    ServiceConnection serviceConnection;
    /**
     * Set by SetupConnection when binding succeeds; cleared on disconnect and by dispose.
     */
    BillingService service;
    /**
     * handleActivityResult acts only on results carrying this code; purchasingItemType is copied
     * into each PurchaseInfo it builds.
     */
    int requestCode;
    PurchaseFinishedListener purchaseListener;
    String purchasingItemType;
    /**
     * Base64 X.509 RSA public key that verifySignature checks purchases against; a null or empty
     * key makes every verification fail.
     */
    private final String signatureKey;

    public BillingHelper(Context context, String signatureKey) {
        this.context = context.getApplicationContext();
        this.signatureKey = signatureKey;
    }

    /** The calls of the store's billing service (API version 3) that the app makes. */
    public interface BillingService extends IInterface {
        /**
         * Interface name that onServiceConnected asks the binder's local interface for.
         */
        String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * Answers with a response code; onServiceConnected treats 0 as supported.
         */
        int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

        /**
         * The skus Bundle carries ITEM_ID_LIST; the reply carries DETAILS_LIST, one JSON string
         * per item, which querySkuDetails parses into SkuTags.
         */
        Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

        Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

        /**
         * querySkuDetails passes a null continuationToken and reads only the ITEM_LIST of the
         * reply.
         */
        Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
    }

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        /**
         * purchaseInfo is null unless the purchase JSON parsed; on code -1003 it is the parsed but
         * unverified purchase.
         */
        void onPurchaseFinished(BillingResult result, BillingResult.PurchaseInfo purchaseInfo);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    /** A reply of the billing service that cannot be read. */
    public static final class BillingException extends RuntimeException {
        /**
         * Thrown by getResponseCode for a RESPONSE_CODE of unexpected type; queryInventoryAsync
         * reports it as -1002.
         */
        BillingException(String message) {
            super(message);
        }
    }

    /** Finishes the setup once the billing service is bound: checks that subscriptions are sold. */
    static final class SetupConnection implements ServiceConnection {
        private final BillingHelper helper;
        private final OnIabSetupFinishedListener listener;

        SetupConnection(BillingHelper helper, OnIabSetupFinishedListener listener) {
            this.helper = helper;
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binding that arrives after dispose ends here, and the setup listener is never
            // called.
            if (helper.disposed) {
                return;
            }
            // A null binder, or one without a local BillingService, ends setup with code 3, which
            // describeResponse calls "Billing Unavailable".
            IInterface local = binder == null ? null : binder.queryLocalInterface(BillingService.DESCRIPTOR);
            if (!(local instanceof BillingService)) {
                helper.setupDone = true;
                listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                return;
            }
            helper.service = (BillingService) local;
            try {
                // Asks about API version 3 for this package; subscriptionsSupported is true only
                // for response 0, and any other code goes to the listener unchanged.
                int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), decode('\0', 4, 0).intern());
                helper.subscriptionsSupported = response == 0;
                helper.setupDone = true;
                if (response != 0) {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                } else {
                    listener.onSetupFinished(new BillingResult(0, "Setup successful."));
                }
            } catch (RemoteException e) {
                ErrorLogger.log(e);
                listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null, dispose skips unbindService, because it unbinds only when
            // connection, service and context are all present.
            helper.service = null;
        }
    }

    // The encoded string table of this class is not part of this tree: nothing is decoded.
    static String decode(char key, int length, int offset) {
        return "";
    }

    /**
     * A missing bundle or key counts as 0 (OK). An Integer is returned as is and a Long is
     * narrowed by a cast, so Long 7 gives 7. Any other type throws BillingException.
     */
    static int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            return 0;
        }
        if (o instanceof Integer) {
            return (Integer) o;
        }
        if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        throw new BillingException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    /**
     * Positive codes are the service's own, and negative -100x codes are the ones this helper
     * sets, e.g. -1003 after a failed signature check. An unlisted code like 42 gives "Unknown
     * response: 42".
     */
    static String describeResponse(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item not owned";
            case -1001: return "Remote exception during initialization";
            case -1002: return "Bad response received";
            case -1003: return "Purchase signature verification failed";
            case -1004: return "Send intent failed";
            case -1005: return "User cancelled";
            case -1006: return "Unknown purchase response";
            case -1008: return "Unknown error";
            case -1009: return "Subscriptions not available";
            default: return "Unknown response: " + code;
        }
    }

    /**
     * A second operation throws IllegalStateException naming both operations. queryInventoryAsync
     * calls this before starting its task, and onPostExecute or handleActivityResult frees the
     * slot via endAsyncOperation.
     */
    void beginAsyncOperation(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    void endAsyncOperation() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Ends the purchase flow that PurchaseActivity started for requestCode: a purchase whose data
     * carries a valid signature goes to the purchase listener, every other outcome an error.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false lets the caller handle other request codes; results arriving after dispose or
        // before setup are also passed back unconsumed.
        if (requestCode != this.requestCode) {
            return false;
        }
        if (disposed || !setupDone) {
            return false;
        }
        // The operation ends before any listener call, even when no listener is set, and from here
        // on the result counts as consumed (true).
        endAsyncOperation();
        PurchaseFinishedListener listener = purchaseListener;
        if (listener == null) {
            return true;
        }
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        // A RESPONSE_CODE of unexpected type makes getResponseCode throw BillingException, which
        // is not caught here.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(PURCHASE_DATA);
        String signature = data.getStringExtra(DATA_SIGNATURE);
        // RESULT_OK with code 0 is parsed and verified, RESULT_OK with another code passes that
        // code on, RESULT_CANCELED gives -1005, and any other result code -1006; a user backing
        // out of the flow yields -1005.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            BillingResult.PurchaseInfo info;
            try {
                // The JSON is parsed before verification so that info.sku can name the item in the
                // -1003 message; a parse failure gives -1002 with no info.
                info = new BillingResult.PurchaseInfo(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifySignature(signatureKey, purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed for sku " + info.sku), info);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(0, "Success"), info);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /** SHA1withRSA over the purchase data with the app's public key (X.509, base64). */
    static boolean verifySignature(String base64Key, String data, String signature) {
        // Empty key, data or signature fail without any crypto. data and signature must be
        // non-null, which handleActivityResult checks before calling.
        if (base64Key == null || base64Key.isEmpty() || data.isEmpty() || signature.isEmpty()) {
            return false;
        }
        try {
            // Any failure in key decoding, algorithm lookup or verification is caught and counts
            // as invalid, so a malformed key turns every purchase into -1003.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact JSON string as received, not of a
            // re-serialised form.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads in the background the details of the subscriptions the user holds, then hands them to
     * listener on the main thread.
     */
    void queryInventoryAsync(final InventoryListener listener) {
        // These checks run before beginAsyncOperation, so a rejected call does not leave an
        // operation marked as running.
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: queryInventory");
        }
        beginAsyncOperation("refresh inventory");
        new AsyncTask<Void, Void, BillingResult>() {
            // Filled on the background thread and read in onPostExecute. It is handed over even
            // with an error result and may then hold the details parsed before the failure.
            private final Inventory inventory = new Inventory();

            @Override
            protected BillingResult doInBackground(Void... voids) {
                try {
                    return querySkuDetails(inventory);
                } catch (RemoteException e) {
                    // RemoteException maps to -1001, and JSON or response-type errors to -1002;
                    // both still reach onPostExecute.
                    return new BillingResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException | BillingException e) {
                    return new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
            }

            @Override
            protected void onPostExecute(BillingResult result) {
                // The operation ends even after dispose, so the helper is never left busy; only
                // the listener call is skipped.
                endAsyncOperation();
                if (!disposed && listener != null) {
                    listener.onInventoryLoaded(result, inventory);
                }
            }
        }.execute();
    }

    /**
     * First the owned items come from getPurchases, then getSkuDetails is asked about exactly
     * those skus. Each parsed SkuTag is stored under its sku, and a duplicate sku keeps the last
     * one.
     */
    private BillingResult querySkuDetails(Inventory inventory) throws RemoteException, JSONException {
        String type = decode('\0', 4, 0).intern();
        String packageName = context.getPackageName();
        Bundle owned = service.getPurchases(3, packageName, type, null);
        int response = getResponseCode(owned);
        ArrayList<String> skus = owned == null ? null : owned.getStringArrayList(ITEM_LIST);
        // A non-zero code is reported as is. Code 0 with no ITEM_LIST becomes -1002, so a missing
        // list never counts as success.
        if (response != 0 || skus == null) {
            return new BillingResult(response != 0 ? response : -1002, "Error refreshing inventory (querying owned items).");
        }
        // Owning nothing succeeds with an empty inventory and no second call.
        if (skus.isEmpty()) {
            return new BillingResult(0, "Inventory refresh successful.");
        }
        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, skus);
        Bundle details = service.getSkuDetails(3, packageName, type, query);
        ArrayList<String> list = details == null ? null : details.getStringArrayList(DETAILS_LIST);
        if (list == null) {
            // A null details Bundle reads as 0 in getResponseCode, so it is reported as -1002.
            response = getResponseCode(details);
            return new BillingResult(response != 0 ? response : -1002, "Error refreshing inventory (querying prices of items).");
        }
        for (String json : list) {
            // A SkuTag that fails to parse stops the loop, and the JSONException reaches
            // doInBackground as -1002, leaving the earlier items stored.
            BillingResult.SkuTag tag = new BillingResult.SkuTag(json);
            inventory.skuDetails.put(tag.sku, tag);
        }
        return new BillingResult(0, "Inventory refresh successful.");
    }

    public void dispose() {
        // setupDone is cleared first so that purchase results arriving now are ignored. A second
        // dispose skips unbinding, because context is already null.
        setupDone = false;
        if (serviceConnection != null && service != null && context != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }
}
