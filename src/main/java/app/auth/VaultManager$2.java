package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;

/**
 * Checks a key-derivation result, then the info block. Success posts KeyReady with the stored
 * string, and failure reports the blob with the staged state.
 */
public final class VaultManager$2 extends StringCallback {
    final VaultManager vault;
    final Blob blob;
    final String entryId;

    public VaultManager$2(VaultManager u, Blob blob, String s) {
        super();
        vault = u;
        this.blob = blob;
        entryId = s;
    }

    @Override
    public final void onKeySet(String decrypted) {
        if (decrypted.isEmpty()) {
            BusProvider.getInstance().post(new TicketListEvent.Loaded(blob, vault.stagedState));
        } else {
            Crypto.decrypt(blob.getInfo(), new StringCallback() {
                @Override
                public final void onDecrypted(String decrypted) {
                    if (decrypted.isEmpty()) {
                        BusProvider.getInstance().post(new TicketListEvent.Loaded(blob, vault.stagedState));
                    } else {
                        BusProvider.getInstance().post(new BillingResult.KeyReady(entryId));
                    }
                }
            });
        }
    }
}
