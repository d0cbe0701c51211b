/*
 * A final class holding one private string field that starts null.
 */
package app.auth;

public final class PrefsHolder {
    private String cachedValue = null;
}
