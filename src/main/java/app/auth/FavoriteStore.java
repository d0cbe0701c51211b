package app.auth;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Favorite entry ids: FavoritesStore's list, kept in Prefs "favorites" as a comma list.
 */
public final class FavoriteStore {
    private FavoriteStore() {
    }

    /** The id when it is a favorite, else null. */
    public static synchronized String getFavorite(String id) {
        return hasFavorite(id) ? id : null;
    }

    public static synchronized boolean hasFavorite(String id) {
        return FavoritesStore.favorites != null && FavoritesStore.favorites.contains(id);
    }

    public static synchronized void removeFavorite(String id) {
        if (FavoritesStore.favorites != null && FavoritesStore.favorites.remove(id)) {
            Prefs.putString("favorites", TextUtils.join(",", FavoritesStore.favorites));
        }
    }

    static synchronized void addFavorite(String id) {
        if (FavoritesStore.favorites == null) {
            FavoritesStore.favorites = new ArrayList();
        }
        if (id != null && !FavoritesStore.favorites.contains(id)) {
            FavoritesStore.favorites.add(id);
            Prefs.putString("favorites", TextUtils.join(",", FavoritesStore.favorites));
        }
    }
}
