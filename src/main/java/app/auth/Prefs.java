/*
 * Keeps the app's settings in one private SharedPreferences file, "app_prefs". Every getter and
 * setter goes through store(), which binds the file on first use if init has not run yet. Each put
 * commits synchronously before it returns. getString and putString are the same operations as get
 * and put under a second name.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. Missing keys read as "", 0 or false.
 */
public class Prefs {
    private static SharedPreferences prefs;

    /** Binds the store to the app's preferences; called first by the start-up task. */
    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Both this method and init lock the class, so when several threads reach here first, only one
     * of them binds the file.
     */
    private static synchronized SharedPreferences store() {
        if (prefs == null) {
            init(AppContextHolder.getAppContext());
        }
        return prefs;
    }

    public static String get(String key) {
        return store().getString(key, "");
    }

    public static void put(String key, String value) {
        store().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return get(key);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static int getInt(String key) {
        return store().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        store().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return store().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).commit();
    }
}
