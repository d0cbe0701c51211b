package app.auth;

/**
 * Posted when a join through the backend succeeded and this device now shares the other device's
 * user.
 */
public final class DeviceConnectedEvent {
}
