/*
 * Builds and checks one JSON analytics event. The two-argument constructor copies a base object by
 * reparsing its string form, adds a creation time and a random event id, then merges in a copy of
 * an optional extra object; the one-argument constructor wraps an existing object as it is.
 * isValid walks the nested consent, application, device and operating_system objects and requires
 * fixed keys in each, and getConsent reduces the consent object to true, false or null. The class
 * also holds a separate CompoundButton helper that caches a reflected field in two static fields
 * shared by every call.
 */
package app.auth;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.CompoundButton;

import androidx.activity.OnBackPressedDispatcher;

import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsPayload {
    public final JSONObject json;

    /**
     * Reflected field cached for older devices; it stays null when the lookup failed or when
     * access was later refused.
     */
    private static Field buttonDrawableField;
    /**
     * Set after the first lookup attempt so the reflective search runs at most once, even when it
     * finds nothing.
     */
    private static boolean reflectionChecked;

    // Before API 23 the button drawable is only reachable through reflection
    public static Drawable getCompoundButtonDrawable(CompoundButton compoundButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return compoundButton.getButtonDrawable();
        }
        if (!reflectionChecked) {
            try {
                buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                buttonDrawableField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            // Set even when the field is missing, so a failed lookup is not repeated on later
            // calls.
            reflectionChecked = true;
        }
        if (buttonDrawableField != null) {
            try {
                return (Drawable) buttonDrawableField.get(compoundButton);
            } catch (IllegalAccessException e) {
                // Dropping the field while reflectionChecked stays true makes every later call
                // return null without trying again.
                buttonDrawableField = null;
                return null;
            }
        }
        return null;
    }

    public AnalyticsPayload(JSONObject base, JSONObject additional) throws JSONException {
        // Reparsing the string gives a separate object, so the puts below do not change the
        // caller's base.
        this.json = new JSONObject(base.toString());
        JSONObject time = new JSONObject();
        time.put("create_timestamp", System.currentTimeMillis());
        this.json.put("time", time);
        this.json.put("event_id", UUID.randomUUID().toString());
        // The extra object is copied the same way before merging, so merge works on a fresh object
        // and not on the caller's one.
        if (additional != null) {
            OnBackPressedDispatcher.JsonMerge.merge(new JSONObject(additional.toString()), this.json, false);
        }
    }


    public AnalyticsPayload(JSONObject json) {
        this.json = json;
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }

    public final boolean isValid() {
        try {
            // has() only tests that a key exists; if "time" or a later nested key holds a
            // non-object value, getJSONObject throws and the catch returns false.
            if (!this.json.has("event_id") || !this.json.has("source") || !this.json.has("format") || !this.json.has("tenant_id") || !this.json.has("type") || !this.json.has("time") || !this.json.getJSONObject("time").has("create_timestamp") || !this.json.has("consent")) {
                return false;
            }
            JSONObject consent = this.json.getJSONObject("consent");
            // Consent passes when product_improvement is present with any value, so
            // {"product_improvement": false} is accepted; without it, force_send must be true.
            if (!(consent.has("product_improvement") || consent.optBoolean("force_send", false)) || !this.json.has("application")) {
                return false;
            }
            JSONObject application = this.json.getJSONObject("application");
            if (!application.has("name") || !application.has("version") || !application.has("package_name") || !this.json.has("device")) {
                return false;
            }
            JSONObject device = this.json.getJSONObject("device");
            if (!device.has("device_id") || !device.has("manufacturer") || !device.has("model") || !device.has("language") || !device.has("display_resolution") || !device.has("operating_system")) {
                return false;
            }
            JSONObject operatingSystem = device.getJSONObject("operating_system");
            if (!operatingSystem.has("kind") || !operatingSystem.has("version")) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * force_send true wins and gives TRUE; otherwise product_improvement's value is returned. The
     * result is null when consent is missing, has neither key, or its product_improvement value
     * fails getBoolean and throws.
     */
    public final Boolean getConsent() {
        Boolean consentValue = null;
        try {
            if (this.json.has("consent")) {
                JSONObject consent = this.json.getJSONObject("consent");
                if (consent.optBoolean("force_send", false)) {
                    consentValue = Boolean.TRUE;
                } else if (consent.has("product_improvement")) {
                    consentValue = consent.getBoolean("product_improvement");
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return consentValue;
    }
}
