package app.auth;

import java.util.List;

/**
 * The favorite entry ids, read from Prefs "favorites" at start (see AppContextHolder's InitTask);
 * FavoriteStore reads and changes them.
 */
public final class FavoritesStore {
    public static List<String> favorites;

    private FavoritesStore() {
    }
}
