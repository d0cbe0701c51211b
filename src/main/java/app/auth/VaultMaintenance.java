package app.auth;

import com.fsecure.key.internal.pojo.Entry;

import java.util.ArrayList;

/** Housekeeping after a sync step: deleted entries stop being favorites. */
final class VaultMaintenance {
    private VaultMaintenance() {
    }

    static void runMaintenance() {
        for (Entry entry : new ArrayList<>(VaultManager.getInstance().stagedState.entries)) {
            if (entry.isDeleted() && FavoriteStore.hasFavorite(entry.getId())) {
                FavoriteStore.removeFavorite(entry.getId());
            }
        }
    }
}
