/*
 * Continues a master password change once a salt arrives. The salt is stored in the staged state
 * and a key is derived from the new password and that salt. Only a non-empty result adopts the new
 * password and refreshes the stored identifiers, the staged keys and the subscription, with the
 * staged recovery time cleared first.
 */
package app.auth;

public final class ChangePasswordCallback extends StringCallback {
    final String newPassword;
    final VaultManager vault;

    public ChangePasswordCallback(VaultManager vault, String newPassword) {
        super();
        this.vault = vault;
        this.newPassword = newPassword;
    }

    @Override
    public final void onSaltGenerated(final String salt) {
        vault.stagedState.salt = salt;

        Crypto.deriveKey(newPassword, vault.stagedState.salt, new StringCallback() {
            @Override
            public final void onKeySet(String pass) {
                if (!pass.isEmpty()) {
                    vault.masterPassword = newPassword;
                    vault.sendIdentifiers();
                    vault.stagedState.refreshKeys();
                    vault.stagedState.recoveryCreated = null;
                    vault.refreshSubscription();

                    // The keystore copy of the password is rewritten only when one is already
                    // stored.
                    if (!Prefs.get("master_password").isEmpty()) {
                        Prefs.put("master_password", KeyStoreCipher.encrypt(newPassword));
                    }
                }
            }
        });
    }
}
