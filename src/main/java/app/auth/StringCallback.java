package app.auth;

/**
 * Callback with a string result
 */
public abstract class StringCallback {

    /**
     * Passes back a string
     * @param string the result
     */
    public void onResult(String string) {
    }

    /** Key derivation ended: non-empty when the key is set. */
    public void onKeySet(String result) {
    }

    /** Decryption ended: the plain text, or "" on failure. */
    public void onDecrypted(String decrypted) {
    }

    /** Encryption ended: the cipher text, or "" on failure. */
    public void onEncrypted(String encrypted) {
    }

    /** A new salt. */
    public void onSaltGenerated(String salt) {
    }

    /** A new id, or "" on failure. */
    public void onIdGenerated(String id) {
    }
}
