/*
 * Continues setting a master password once a salt arrives: the salt goes into the staged state, a
 * key is derived from the password, and only a non-empty result keeps the password and loads or
 * creates the identifiers.
 */
package app.auth;

public final class SetPasswordCallback extends StringCallback {
    final String password;
    final VaultManager vault;

    public SetPasswordCallback(VaultManager vault, String password) {
        super();
        this.vault = vault;
        this.password = password;
    }

    @Override
    public final void onSaltGenerated(final String result) {
        vault.stagedState.salt = result;

        Crypto.deriveKey(password, vault.stagedState.salt, new StringCallback() {
            @Override
            public final void onKeySet(String master) {
                if (!master.isEmpty()) {
                    vault.masterPassword = password;
                    vault.loadIdentifiers();
                }
            }
        });
    }
}
