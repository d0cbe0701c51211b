package app.auth;

/** Posted when a merge brought a new salt, so the key is derived again. */
public final class SettingsChangedEvent {
}
