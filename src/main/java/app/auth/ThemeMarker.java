package app.auth;

/**
 * Marks a host whose dialogs use the themed dialog style with an action bar.
 */
public interface ThemeMarker {
}
