/*
 * Once a key has been derived, decrypts the stored recovery data and hands whatever text comes
 * back, an empty string included, straight to the caller's callback without checking it.
 */
package app.auth;

public final class RecoveryOpenCallback extends StringCallback {
    private String encryptedData;
    final ResultCallback callback;
    private VaultManager vault;

    public RecoveryOpenCallback(VaultManager vault, String keyStored, ResultCallback callback) {
        super();
        this.vault = vault;
        encryptedData = keyStored;
        this.callback = callback;
    }

    @Override
    public final void onKeySet(String encryptionKey) {
        Crypto.decrypt(encryptedData, new StringCallback() {
            @Override
            public final void onDecrypted(String decrypted) {
                callback.complete(decrypted);
            }
        });
    }
}
