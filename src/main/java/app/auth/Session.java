package app.auth;

/**
 * Who this app is to the backend: the user id (shared by joined devices), this device's id and
 * the app version. The device id and version are VersionInfo's build id and version name.
 */
public final class Session {
    private static String user = "";

    private Session() {
    }

    public static String getUser() {
        return user;
    }

    public static void setUser(String value) {
        user = value == null ? "" : value;
    }

    public static String getDevice() {
        return VersionInfo.getBuildId();
    }

    public static void setDevice(String value) {
        VersionInfo.setBuildId(value == null ? "" : value);
    }

    public static String getVersion() {
        return VersionInfo.getVersionName();
    }
}
