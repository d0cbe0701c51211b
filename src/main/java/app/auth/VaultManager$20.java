package app.auth;

/**
 * Decrypts the stored data whatever the key result, and hands back the result, which is empty on
 * failure.
 */
public final class VaultManager$20 extends StringCallback {
    private String encryptedData;
    final ResultCallback callback;
    private VaultManager vault;

    public VaultManager$20(VaultManager u, String keyStored, ResultCallback c) {
        super();
        vault = u;
        encryptedData = keyStored;
        callback = c;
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
