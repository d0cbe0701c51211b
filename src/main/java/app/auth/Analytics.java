/*
 * Static analytics sender: each event joins a base JSON of app, device and consent data with a
 * type-specific part. It is wrapped in an AnalyticsPayload, checked with isValid and getConsent,
 * then posted as JSON on one background thread. init must run first, since nothing is sent while
 * context is null, and the enabled switch gates every event. Static state carries across calls: an
 * identity event sets the application name, tenant id and language for later events, and a
 * purchase stage stays attached until changed.
 */
package app.auth;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds AnalyticsPayload events and posts them to the collector endpoint while stats are on.
 * logEvent is track under another name.
 */
public final class Analytics {
    public enum PurchaseStage { STARTED, COMPLETED, FAILED }

    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static Context context;
    /**
     * volatile makes a switch from any thread visible to the next track call.
     */
    private static volatile boolean enabled;
    private static String endpoint;
    /**
     * Once set, the lowercased stage, e.g. "completed", is added to every later event, not only
     * purchase events, until setStage(null).
     */
    private static PurchaseStage stage;
    private static AnalyticsEvent identity;

    public static void init(Context context) {
        Analytics.context = context.getApplicationContext();
        endpoint = context.getString(R.string.analytics_endpoint);
    }

    public static void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
    }

    public static void setSendStats(boolean sendStats) {
        setEnabled(sendStats);
    }

    public static void setEndpoint(String url) {
        endpoint = url;
    }

    public static void setStage(PurchaseStage purchaseStage) {
        stage = purchaseStage;
    }

    /**
     * An identity (application name, tenant id, language) is kept for every later event and
     * announced with a "start" event; any other event is sent as an error event.
     */
    public static void track(AnalyticsEvent event) {
        // An identity is any event with a tenant id; it is stored before "start" is tracked, so
        // that start event already carries the tenant id.
        if (event.tenantId != null) {
            identity = event;
            track("start", null, null, false);
        } else {
            track(event.name, null, event, false);
        }
    }

    /**
     * Sends one event of the given type; data and error, when present, go under "data" and
     * "error". force sets consent's force_send. Nothing is sent while stats are off.
     */
    public static void track(String type, JSONObject data, AnalyticsEvent error, boolean force) {
        if (!enabled || context == null) {
            return;
        }
        try {
            // org.json drops a key put with a null value, so a null data leaves no "data" key.
            JSONObject additional = new JSONObject().put("type", type).put("data", data);
            if (error != null) {
                additional.put("error", error.toJson());
            }
            if (stage != null) {
                additional.put("stage", stage.name().toLowerCase());
            }
            // Failures while building the JSON, including missing package info in base, are logged
            // and the event is dropped.
            send(new AnalyticsPayload(base(force), additional));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public static void logEvent(String type, JSONObject data, AnalyticsEvent error, boolean force) {
        track(type, data, error, force);
    }

    public static void trackScreen(String screen, JSONObject data) throws JSONException {
        track("screen", new JSONObject().put("screen", screen).put("data", data), null, false);
    }

    public static void trackClick(String screen, String element, JSONObject data) throws JSONException {
        track("click", new JSONObject().put("screen", screen).put("element", element).put("data", data), null, false);
    }

    public static void trackPurchase(PurchaseStage purchaseStage, Purchase purchase, boolean force) {
        trackPurchaseFailure(purchaseStage, purchase, null, force);
    }

    public static void trackPurchaseFailure(PurchaseStage purchaseStage, Purchase purchase, AnalyticsEvent error, boolean force) {
        stage = purchaseStage;
        try {
            track("purchase", new JSONObject().put("sku", purchase.sku).put("currency", purchase.currencyCode)
                    .put("price_micros", purchase.priceMicros).put("title", purchase.title), error, force);
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
    }

    private static JSONObject base(boolean force) throws Exception {
        String packageName = context.getPackageName();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null device id is stored as "" because putting null would remove the key and fail
        // isValid; the resolution is width x height in pixels, e.g. "1080x1920".
        JSONObject json = new JSONObject()
                .put("source", packageName)
                .put("format", "1")
                .put("consent", new JSONObject().put("product_improvement", enabled).put("force_send", force))
                .put("application", new JSONObject()
                        .put("name", identity == null ? null : identity.name)
                        .put("version", context.getPackageManager().getPackageInfo(packageName, 0).versionName)
                        .put("package_name", packageName))
                .put("device", new JSONObject()
                        .put("device_id", deviceId == null ? "" : deviceId)
                        .put("manufacturer", Build.MANUFACTURER)
                        .put("model", Build.MODEL)
                        .put("language", identity != null && identity.language != null ? identity.language : Locale.getDefault().getLanguage())
                        .put("display_resolution", metrics.widthPixels + "x" + metrics.heightPixels)
                        .put("operating_system", new JSONObject().put("kind", "android").put("version", Build.VERSION.RELEASE)));
        // isValid requires tenant_id, so no event passes validation until an identity event has
        // been tracked.
        if (identity != null) {
            json.put("tenant_id", identity.tenantId);
        }
        return json;
    }

    /** Only valid events with consent are posted; the post runs off the calling thread. */
    private static void send(AnalyticsPayload event) {
        // product_improvement equals the enabled switch, which is on whenever track gets this far,
        // so consent is true here; force_send also makes it true.
        if (!event.isValid() || !Boolean.TRUE.equals(event.getConsent())) {
            return;
        }
        // The URL and body are fixed on the calling thread, so a later setEndpoint does not
        // redirect posts already queued.
        final String url = endpoint;
        final byte[] body = event.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The single-thread executor posts events one at a time, in the order they were queued.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // Reading the response code makes the request complete; the response body is
                    // never read, and failures are only logged.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        });
    }
}
