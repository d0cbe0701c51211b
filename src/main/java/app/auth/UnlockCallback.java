/*
 * Checks a candidate password before one entry is opened. After key derivation it decrypts the
 * blob's info and posts BillingResult.KeyReady with the entry id on success. When derivation or
 * decryption comes back empty it posts TicketListEvent.Loaded with the blob and the staged state.
 */
package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;

public final class UnlockCallback extends StringCallback {
    final VaultManager vault;
    final Blob blob;
    final String entryId;

    public UnlockCallback(VaultManager vault, Blob blob, String entryId) {
        super();
        this.vault = vault;
        this.blob = blob;
        this.entryId = entryId;
    }

    @Override
    public final void onKeySet(String decrypted) {
        // Both failure paths post the same event, so subscribers cannot tell a failed derivation
        // from a failed decryption.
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
