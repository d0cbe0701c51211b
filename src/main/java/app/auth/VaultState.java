package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Info;
import com.fsecure.key.internal.pojo.Ticket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One version of the vault: its entries and tickets in the clear, the blob they came from, its
 * salt and server revision. applyState encrypts it into a blob and posts it for saving.
 */
public final class VaultState {
    public Blob blob;
    public int revision;
    public String salt;
    public String recoveryCreated;
    public ArrayList<Ticket> tickets = new ArrayList<>();
    public ArrayList<Entry> entries = new ArrayList<>();
    public int status;

    public Entry findById(String id) {
        for (Entry entry : entries) {
            if (entry.getId() != null && entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Puts the entry in place of the one with its id, or adds it. A changed entry gets a new id if
     * it has none, the next rev and no ciphertext; then the change is announced (ActivityArgs).
     */
    public void save(final Entry entry, boolean changed, boolean removed) {
        if (changed) {
            if (entry.getId() == null) {
                Crypto.fetchId(new StringCallback() {
                    @Override
                    public void onIdGenerated(String id) {
                        entry.setId(id);
                    }
                });
            }
            int rev;
            try {
                rev = Integer.parseInt(entry.getRev());
            } catch (NumberFormatException e) {
                rev = 0;
            }
            entry.setRev(String.valueOf(rev + 1));
            entry.setEncrypted(null);
        }
        int index = entries.indexOf(entry);
        if (index >= 0) {
            entries.set(index, entry);
        } else {
            entries.add(entry);
        }
        if (changed) {
            // VaultManager.onUnlocked saves the change through the subscription step
            BusProvider.getInstance().post(new ActivityArgs(removed));
        }
    }

    /** Same content: the encrypted JSON of both entries is equal. */
    public static boolean sameEntry(Entry a, Entry b) {
        return a.toJson().equals(b.toJson());
    }

    /** The key changed: every entry is encrypted again on the next save. */
    public void refreshKeys() {
        for (Entry entry : entries) {
            entry.setEncrypted(null);
        }
    }

    /** Re-adds the favorites of merged entries that the favorite store lacks. */
    public void addEntries(List<Entry> favorites) {
        for (Entry entry : favorites) {
            FavoriteStore.addFavorite(entry.getId());
        }
    }

    /**
     * Ends a merge that met same-rev conflicts: each local copy is kept beside the server's entry
     * under a new id, so neither edit is lost, and the merged vault is saved as changed.
     */
    public void mergeEntries(List<Entry> conflicts, List<Entry> favorites) {
        for (final Entry local : conflicts) {
            Crypto.fetchId(new StringCallback() {
                @Override
                public void onIdGenerated(String id) {
                    local.setId(id);
                }
            });
            local.setEncrypted(null);
            entries.add(local);
            if (local.getFavorite() != 0L) {
                FavoriteStore.addFavorite(local.getId());
            }
        }
        addEntries(favorites);
        BusProvider.getInstance().post(new BillingResult.Synced(true));
        Analytics.logEvent("blob-merge", null, null, false);
    }

    /**
     * Encrypts the state with the session key into a blob and posts it for saving (onServer: the
     * server holds the record, hasRevision: upload it). Without a key nothing is saved and the
     * sync step ends.
     */
    public void applyState(boolean onServer, boolean hasRevision) {
        final Map<String, String> data = new HashMap<>();
        for (final Entry entry : entries) {
            if (entry.getEncrypted() == null || entry.getEncrypted().isEmpty()) {
                Crypto.encrypt(entry.toJson(), new StringCallback() {
                    @Override
                    public void onEncrypted(String encrypted) {
                        entry.setEncrypted(encrypted);
                    }
                });
            }
            if (!entry.getEncrypted().isEmpty()) {
                data.put(entry.getId(), entry.getEncrypted());
            }
        }
        final String[] info = {""};
        Crypto.encrypt(new Gson().toJson(new Info(recoveryCreated, tickets)), new StringCallback() {
            @Override
            public void onEncrypted(String encrypted) {
                info[0] = encrypted;
            }
        });
        if (info[0].isEmpty() || salt == null) {
            VaultManager manager = VaultManager.getInstance();
            manager.syncState.state = 3;
            manager.runPendingSync();
            return;
        }
        Blob out = blob == null ? new Blob() : blob;
        if (out.getCreatedDate() == null) {
            out.setCreatedDate(String.valueOf(System.currentTimeMillis() / 1000));
        }
        out.setSalt(salt);
        out.setInfo(info[0]);
        out.setData(data);
        blob = out;
        BusProvider.getInstance().post(new BillingResult.Updated(onServer, hasRevision, new Gson().toJson(out)));
    }
}
