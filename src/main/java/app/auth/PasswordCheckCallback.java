/*
 * Receives the result of deriving a key from a candidate password; a non-empty result leads to
 * decrypting the blob's info section, and the caller's callback is completed once that decryption
 * answers.
 */
package app.auth;

import com.fsecure.key.internal.pojo.Blob;

public final class PasswordCheckCallback extends StringCallback {
    private Blob blob;
    private VaultManager vault;
    final ResultCallback callback;

    public PasswordCheckCallback(VaultManager vault, Blob blob, ResultCallback callback) {
        super();
        this.vault = vault;
        this.blob = blob;
        this.callback = callback;
    }

    @Override
    public final void onKeySet(String decrypted) {
        // With an empty derivation result nothing is decrypted and the callback is not called.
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
