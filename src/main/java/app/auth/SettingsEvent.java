package app.auth;

/**
 * Events about the app's settings.
 */
final class SettingsEvent {
    private SettingsEvent() {
    }

    /**
     * Asks the main screen to open the recovery settings.
     */
    static final class Open {
    }
}
