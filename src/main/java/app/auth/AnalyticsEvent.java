package app.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error reported with an analytics event (name, code, kind, message), or, with three strings,
 * the identity that every event carries: application name, tenant id and language.
 */
public class AnalyticsEvent {
    public enum EventType { USER, OTHER }

    public final String name;
    public final String code;
    public final EventType type;
    public final String message;
    final String tenantId;
    final String language;

    public AnalyticsEvent(String name, String code, EventType type, String message) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.message = message;
        this.tenantId = null;
        this.language = null;
    }

    public AnalyticsEvent(String applicationName, String tenantId, String language) {
        this.name = applicationName;
        this.code = null;
        this.type = null;
        this.message = null;
        this.tenantId = tenantId;
        this.language = language;
    }

    /** The error part of an event. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("code", code)
                .put("kind", type == null ? null : type.name().toLowerCase()).put("message", message);
    }
}
