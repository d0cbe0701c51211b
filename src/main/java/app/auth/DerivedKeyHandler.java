package app.auth;

/**
 * Second step of a recovery code: with the key derived from the code's id, decrypts the code's
 * encrypted master password and gives it to the callback ("" when it does not decrypt). Then the
 * key of the open vault, if any, is derived again, so the recovery key does not stay active.
 */
final class DerivedKeyHandler extends StringCallback {
    private final VaultManager vault;
    private final String encryptedPassword;
    private final ResponseCallback<String> callback;

    DerivedKeyHandler(VaultManager vault, String encryptedPassword, ResponseCallback<String> callback) {
        this.vault = vault;
        this.encryptedPassword = encryptedPassword;
        this.callback = callback;
    }

    @Override
    public void onKeySet(String key) {
        if (key.isEmpty()) {
            callback.onError("Recovery key could not be derived");
            return;
        }
        final String[] password = {""};
        Crypto.decrypt(encryptedPassword, new StringCallback() {
            @Override
            public void onDecrypted(String decrypted) {
                password[0] = decrypted;
            }
        });
        if (vault.masterPassword != null) {
            Crypto.deriveKey(vault.masterPassword, vault.stagedState.salt, new StringCallback() {
            });
        }
        callback.onResult(password[0]);
    }
}
