package app.auth;

/**
 * Posted when ProfileDataStore.SetupTask has created the vault with the new master password.
 */
public final class SyncCompleteEvent {
}
