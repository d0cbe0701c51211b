package app.auth;

/**
 * The settings store under its other name: the same keys and values as Prefs.
 */
public final class PreferenceStore extends Prefs {
    private PreferenceStore() {
    }
}
