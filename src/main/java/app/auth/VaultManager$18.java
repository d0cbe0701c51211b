package app.auth;

import com.fsecure.key.internal.pojo.Blob;

/**
 * Completes with an empty string whether or not the info block decrypts. If key derivation fails,
 * the callback never fires.
 */
public final class VaultManager$18 extends StringCallback {
    private Blob blob;
    private VaultManager vault;
    final ResultCallback callback;

    public VaultManager$18(VaultManager u, Blob blob, ResultCallback c) {
        super();
        vault = u;
        this.blob = blob;
        callback = c;
    }

    @Override
    public final void onKeySet(String decrypted) {
        if (!decrypted.isEmpty()) {
            Crypto.decrypt(this.blob.getInfo(), new StringCallback() {
                @Override
                public final void onDecrypted(String decrypted) {
                    if (decrypted.isEmpty()) {
                        callback.complete("");
                    } else {
                        callback.complete("");
                    }
                }
            });
        }
    }
}
