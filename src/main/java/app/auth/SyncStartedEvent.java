package app.auth;

/** Posted when a sync's maintenance step starts. */
public final class SyncStartedEvent {
}
