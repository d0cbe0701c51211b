package app.auth;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vault's cryptography. deriveKey sets the session key (PBKDF2 of a password and salt); encrypt
 * and decrypt use it (AES-GCM, base64 of IV and cipher text). Results come back through the
 * callback, "" on failure.
 */
public final class Crypto {
    private static final int ITERATIONS = 10000;
    private static final SecureRandom random = new SecureRandom();
    private static SecretKeySpec key;

    private Crypto() {
    }

    /**
     * Derives the key from password and salt and makes it the session key. Reports a check value
     * of the key, or "" when the password or salt is missing, on the main thread after the call
     * returns.
     */
    public static void deriveKey(String password, String salt, final StringCallback callback) {
        String result = "";
        if (password != null && !password.isEmpty() && salt != null && !salt.isEmpty()) {
            try {
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, 256);
                byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
                key = new SecretKeySpec(bytes, "AES");
                byte[] check = MessageDigest.getInstance("SHA-256").digest(bytes);
                result = Base64.getEncoder().encodeToString(check).substring(0, 8);
            } catch (GeneralSecurityException e) {
                key = null;
            }
        }
        final String check = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onKeySet(check);
            }
        });
    }

    public static void encrypt(String plain, StringCallback callback) {
        String result = "";
        if (key != null && plain != null) {
            try {
                byte[] iv = new byte[12];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                result = Base64.getEncoder().encodeToString(out);
            } catch (GeneralSecurityException e) {
                result = "";
            }
        }
        callback.onEncrypted(result);
    }

    /** Gives "" when the text is not base64, too short, or not sealed with the session key. */
    public static void decrypt(String encrypted, StringCallback callback) {
        String result = "";
        if (key != null && encrypted != null) {
            try {
                byte[] in = Base64.getDecoder().decode(encrypted);
                if (in.length > 12) {
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
                    result = new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                result = "";
            }
        }
        callback.onDecrypted(result);
    }

    /** A new random id (user, device or recovery code id). */
    public static void fetchId(StringCallback callback) {
        callback.onIdGenerated(UUID.randomUUID().toString());
    }

    /** A new random salt for a new or changed master password. */
    public static void generateSalt(StringCallback callback) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        callback.onSaltGenerated(Base64.getEncoder().encodeToString(salt));
    }
}
