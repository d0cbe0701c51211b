/*
 * Builds a recovery code through a chain of asynchronous crypto steps that starts from a newly
 * generated id. It derives a key from a fixed prefix plus the id with the staged salt, encrypts
 * the master password, derives again from the master password, then returns the id and the
 * ciphertext as one Base64 string. A failing step completes the callback with an error message
 * instead, so errors and the code arrive through the same string.
 */
package app.auth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class RecoveryCodeCallback extends StringCallback {
    final VaultManager vault;
    final ResultCallback callback;

    public RecoveryCodeCallback(VaultManager vault, ResultCallback callback) {
        super();
        this.vault = vault;
        this.callback = callback;
    }

    @Override
    public final void onIdGenerated(final String id) {
        if (id.isEmpty()) {
            callback.complete("Something went wrong when generating id for new entry");
        } else {
            // The key that encrypts the master password depends on the prefix, this id and the
            // staged salt, and the id is carried inside the finished code.
            Crypto.deriveKey("APP_KEY_PLACEHOLDER".concat(String.valueOf(id)), vault.stagedState.salt, new StringCallback() {
                @Override
                public final void onKeySet(String key) {
                    if (vault.masterPassword != null && !key.isEmpty()) {
                        Crypto.encrypt(vault.masterPassword, new StringCallback() {
                            @Override
                            public final void onEncrypted(final String encryptedPassword) {
                                if (encryptedPassword.isEmpty()) {
                                    callback.complete("Master password could not be encrypted");
                                } else {
                                    // This last derivation must also succeed before the code is
                                    // released; an empty result reports the session password
                                    // message.
                                    Crypto.deriveKey(vault.masterPassword, vault.stagedState.salt, new StringCallback() {
                                        @Override
                                        public final void onKeySet(String pass) {
                                            if (pass.isEmpty()) {
                                                callback.complete("Session master password was not set");
                                            } else {
                                                // For example, id "ab12" and ciphertext "XyZ" are
                                                // joined as "ab12.XyZ" before encoding.
                                                String data = id + "." + encryptedPassword;

                                                try {
                                                    // Flags 10 are URL_SAFE | NO_WRAP, so the code has
                                                    // no line breaks and uses '-' and '_' in place of
                                                    // '+' and '/'.
                                                    data = Base64.encodeToString(data.getBytes("UTF-8"), 10);

                                                    callback.complete(data);
                                                } catch (UnsupportedEncodingException e) {
                                                    callback.complete("Wrong encoding of the code");
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        callback.complete("Session master password was not set");
                    }
                }
            });
        }
    }
}
