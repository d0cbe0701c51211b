package app.auth;

import org.json.JSONObject;

/** Sync statistics sent to analytics after a save: the app version and the vault's counts. */
public final class SyncMetrics extends AnalyticsEvent {
    public SyncMetrics(String version, JSONObject metrics) {
        super("sync-metrics", version, EventType.OTHER, metrics.toString());
    }
}
