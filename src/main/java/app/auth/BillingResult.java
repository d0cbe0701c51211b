package app.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a billing operation (a response code, 0 for success, and its message), with
 * the billing records it hands on and the vault events posted on the bus beside them.
 */
public final class BillingResult {
    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    /** A purchase as the billing service reports it: its JSON data and the data's signature. */
    public static final class PurchaseInfo {
        public final String itemType;
        public final String orderId;
        public final String packageName;
        public final String sku;
        public final long purchaseTime;
        public final int purchaseState;
        public final String developerPayload;
        public final String token;
        public final String originalJson;
        public final String signature;

        public PurchaseInfo(String itemType, String json, String signature) throws JSONException {
            JSONObject o = new JSONObject(json);
            this.itemType = itemType;
            this.orderId = o.optString("orderId");
            this.packageName = o.optString("packageName");
            this.sku = o.optString("productId");
            this.purchaseTime = o.optLong("purchaseTime");
            this.purchaseState = o.optInt("purchaseState");
            this.developerPayload = o.optString("developerPayload");
            this.token = o.optString("token", o.optString("purchaseToken"));
            this.originalJson = json;
            this.signature = signature;
        }
    }

    /** The details of an item for sale; a price button carries them as its tag. */
    public static final class SkuTag {
        public final String sku;
        public final String type;
        public final String price;
        public final long priceMicros;
        public final String currencyCode;
        public final String title;
        public final String description;

        public SkuTag(String json) throws JSONException {
            JSONObject o = new JSONObject(json);
            this.sku = o.optString("productId");
            this.type = o.optString("type");
            this.price = o.optString("price");
            this.priceMicros = o.optLong("price_amount_micros");
            this.currencyCode = o.optString("price_currency_code");
            this.title = o.optString("title");
            this.description = o.optString("description");
        }
    }

    /** The vault key is ready: the value that opened it. */
    public static final class KeyReady {
        public final String key;

        public KeyReady(String key) {
            this.key = key;
        }
    }

    /** A merge with the server's records ended; fromRemote tells whether it changed anything. */
    public static final class Synced {
        public final boolean fromRemote;

        public Synced(boolean fromRemote) {
            this.fromRemote = fromRemote;
        }
    }

    /**
     * The records were saved as blobData: onServer when the server already holds them, with
     * hasRevision when a revision is known.
     */
    public static final class Updated {
        public final boolean onServer;
        public final boolean hasRevision;
        public final String blobData;

        public Updated(boolean onServer, boolean hasRevision, String blobData) {
            this.onServer = onServer;
            this.hasRevision = hasRevision;
            this.blobData = blobData;
        }
    }
}
