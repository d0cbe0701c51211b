/*
 * Turns strings into Base64 RSA ciphertext and back, using a key pair kept in the Android keystore
 * under the alias "fs_key_pair". loadKeyStore or setupKeyPair opens the keystore into the shared
 * keyStore field and sets the shared keyReady flag. setupKeyPair also tests an existing pair by
 * preparing a cipher with its keys, and generates a new pair when none exists or a key is
 * rejected. encrypt and decrypt return an empty string unless the API level is at least 18 and
 * keyReady is true, and on any caught failure. Cipher set-up goes through reflection, with class
 * and method names built by decodeString, and rethrowCause turns a failed reflective call back
 * into its underlying exception.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class KeyStoreCipher {

    /**
     * Key table for BlockTransform in decodeString; each call works on a clone, so whatever the
     * transform does to its key array leaves this table unchanged for the next call.
     */
    private static int[] cipherKeys = {
            207632067, -715465005, 630592228, -2118706503,
            -325367609, -987514201, 360388681, 974389251,
            -1941687268, -202678233, -1872564479, 1264640909,
            657016227, 1192956275, 2084244972, -82587060,
            811454871, -1981891787
    };
    /**
     * Shared keystore handle, null until a load succeeds and always null below API 18.
     */
    private static KeyStore keyStore;
    /**
     * Gates encrypt and decrypt; set true after a successful load or key generation, and false by
     * every caught failure.
     */
    private static boolean keyReady = false;

    public static void loadKeyStore() {
        // Below API 18 (JELLY_BEAN_MR2) nothing is loaded, so keyStore stays null and keyReady
        // stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
        try {
            // An existing keystore object is kept, so keyReady keeps whatever value the earlier
            // call left.
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android keystore is loaded with a null parameter rather than a stream and
                // password.
                keyStore.load(null);
                keyReady = true;
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            keyReady = false;
        } catch (Exception e) {
            keyReady = false;
        }
    }

    public static boolean hasFingerprintSupport(Context context) {
        FingerprintSupport fingerprintSupport;

        // The && chain short-circuits, so FingerprintSupport is built only on API 23 or later, and
        // the assignment inside the expression lets the enrolment check reuse that same instance
        // before the permission check runs.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (fingerprintSupport = new FingerprintSupport(context)).isHardwareDetected() && fingerprintSupport.hasEnrolledFingerprints() && PermissionHelper.checkPermission(context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Can return null when no load has happened yet or the API level is below 18.
     */
    public static KeyStore getKeyStore() {
        return keyStore;
    }

    public static void setupKeyPair(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        try {
            // Unlike loadKeyStore, this reloads whenever keyReady is false, so an earlier failed
            // load is tried again.
            if (keyStore == null || !keyReady) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyReady = true;
            }
            // For an existing pair the keys are tested by preparing a cipher with the private key
            // and then the public key; an InvalidKeyException from either reaches the catch below
            // that generates a new pair.
            if (keyStore.getKey("fs_key_pair", null) != null) {
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("fs_key_pair", null);
                Object cipher;
                try {
                    // The class name comes from 10 ints decoded to 19 characters and the method
                    // name from 6 ints decoded to 11; the method takes a String, is called on no
                    // receiver and gets the transformation name.
                    cipher = Class.forName(decodeString(new int[]{
                            1303413069, 318850904, 1862385882, 1883084991,
                            -2032730696, -1897257527, 1490808977, -1625054668,
                            756342670, 429503823
                    }, 19).intern())
                            .getMethod(decodeString(new int[]{
                                    919183619, -670864986, 927956577, -1767229115,
                                    -1846362651, 142064331
                            }, 11).intern(), String.class)
                            .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                } catch (Throwable e) {
                    // A reflective call wraps the target's exception, so rethrowCause passes the
                    // real cause on to the outer catch blocks instead of the wrapper.
                    throw KeyStoreCipher.<NoSuchPaddingException>rethrowCause(e);
                }
                PrivateKey privateKey = entry.getPrivateKey();
                try {
                    // Here the method name comes from 2 ints decoded to 4 characters; that method
                    // takes an int and a Key and is called on the cipher with 1 and the private
                    // key.
                    Class.forName(decodeString(new int[]{
                            1303413069, 318850904, 1862385882, 1883084991,
                            -2032730696, -1897257527, 1490808977, -1625054668,
                            756342670, 429503823
                    }, 19).intern())
                            .getMethod(decodeString(new int[]{-969218758, 415795448}, 4).intern(), int.class, Key.class)
                            .invoke(cipher, new Object[]{1, privateKey});
                } catch (Throwable e) {
                    throw KeyStoreCipher.<InvalidKeyException>rethrowCause(e);
                }
                PublicKey publicKey = entry.getCertificate().getPublicKey();
                try {
                    Class.forName(decodeString(new int[]{
                            1303413069, 318850904, 1862385882, 1883084991,
                            -2032730696, -1897257527, 1490808977, -1625054668,
                            756342670, 429503823
                    }, 19).intern())
                            .getMethod(decodeString(new int[]{-969218758, 415795448}, 4).intern(), int.class, Key.class)
                            .invoke(cipher, new Object[]{1, publicKey});
                } catch (Throwable e) {
                    throw KeyStoreCipher.<InvalidKeyException>rethrowCause(e);
                }
            } else {
                // With no stored pair, a new one is made with migrate set, so a saved master
                // password is re-encrypted.
                createKeyPair(context, true);
            }
        } catch (InvalidKeyException ex) {
            // The stored key pair can no longer be used, so a new one is generated.
            createKeyPair(context, false);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchPaddingException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
            // Other failures leave keyReady false and create no pair, so encrypt and decrypt will
            // return empty strings.
            keyReady = false;
        } catch (Exception e) {
            keyReady = false;
        }
    }

    /**
     * migrate is false when an existing pair was rejected, so the stored master password is left
     * as it is in that case.
     */
    private static void createKeyPair(Context context, boolean migrate) {
        try {
            Calendar calendar =
                    Calendar.getInstance();

            Calendar end =
                    Calendar.getInstance();

            // The certificate is valid from now until five years later.
            end.add(Calendar.YEAR, 5);

            KeyPairGeneratorSpec spec =
                    new KeyPairGeneratorSpec.Builder(context)
                            .setAlias("fs_key_pair")
                            .setSubject(new X500Principal("CN=FS, O=Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(calendar.getTime())
                            .setEndDate(end.getTime())
                            .build();

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            keyPairGenerator.initialize(spec);
            // The returned pair is not used; the keystore provider stores it under the alias,
            // where encrypt and decrypt look it up.
            keyPairGenerator.generateKeyPair();
            keyReady = true;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException ex) {
            keyReady = false;
        } catch (Exception e) {
            keyReady = false;
        }
        // A stored master password is re-encrypted with the new key pair.
        if (migrate && keyReady) {
            String master_password = PreferenceStore.getString("master_password");
            // encrypt returns an empty string on failure; then the stored value is kept.
            if (!master_password.isEmpty()) {
                // keyReady is already true at this point, so encrypt uses the public key just
                // generated.
                String encrypted = encrypt(master_password);
                if (!encrypted.isEmpty()) {
                    PreferenceStore.putString("master_password", encrypted);
                }
            }
        }
    }

    public static String encrypt(String input) {
        // Example: before setupKeyPair or loadKeyStore succeeds, encrypt("abc") returns "" without
        // touching the keystore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !keyReady) return "";
        try {
            byte[] bytes =
                    input.getBytes("UTF-8");

            KeyStore.PrivateKeyEntry entry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry("fs_key_pair", null);

            Cipher cipher;
            try {
                cipher = (Cipher) Class.forName(decodeString(new int[]{
                        1303413069, 318850904, 1862385882, 1883084991,
                        -2032730696, -1897257527, 1490808977, -1625054668,
                        756342670, 429503823
                }, 19).intern())
                        .getMethod(decodeString(new int[]{
                                919183619, -670864986, 927956577, -1767229115,
                                -1846362651, 142064331
                        }, 11).intern(), String.class)
                        .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
            } catch (Throwable e) {
                throw KeyStoreCipher.<NoSuchPaddingException>rethrowCause(e);
            }

            // Encryption needs only the public key from the entry's certificate, passed to the
            // method with mode value 1.
            PublicKey publicKey = entry.getCertificate().getPublicKey();
            try {
                Class.forName(decodeString(new int[]{
                        1303413069, 318850904, 1862385882, 1883084991,
                        -2032730696, -1897257527, 1490808977, -1625054668,
                        756342670, 429503823
                }, 19).intern())
                        .getMethod(decodeString(new int[]{-969218758, 415795448}, 4).intern(), int.class, Key.class)
                        .invoke(cipher, new Object[]{1, publicKey});
            } catch (Throwable e) {
                throw KeyStoreCipher.<InvalidKeyException>rethrowCause(e);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            OutputStream cipherStream = new CipherOutputStream(stream, cipher);
            cipherStream.write(bytes);
            // Closing the CipherOutputStream runs the cipher's final step; without it the RSA
            // output would not be written to the byte stream.
            cipherStream.close();
            // NO_WRAP gives one Base64 line with no line breaks, the same flag decrypt uses to
            // read it back.
            return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | InvalidKeyException ex) {
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    // Decodes text stored as pairs of ints, four characters per pair.
    private static String decodeString(int[] input, int length) {
        // Each int carries two 16-bit characters: the high half from the shift by 16, the low half
        // from the char cast.
        char[] buffer = new char[4];
        // Output holds two characters per int, so 10 ints give 20 characters before trimming.
        char[] output = new char[input.length << 1];
        int[] keys = cipherKeys.clone();
        int index = 0;
        // Input length must be even, since each pass reads index and index + 1 and advances by 2.
        for (; index < input.length;) {
            buffer[0] = (char) (input[index] >> 16);
            buffer[1] = (char) (input[index]);
            buffer[2] = (char) (input[index + 1] >> 16);
            buffer[3] = (char) (input[index + 1]);
            BlockTransform.transform(buffer, keys, false);
            output[index << 1] = buffer[0];
            output[(index << 1) + 1] = buffer[1];
            output[(index << 1) + 2] = buffer[2];
            output[(index << 1) + 3] = buffer[3];
            index = index + 2;
        }
        // length trims the padded output; for example 10 ints give 20 characters and length 19
        // keeps the first 19.
        return new String(output, 0, length);
    }

    public static String decrypt(String input) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !keyReady) return "";
        try {
            // Malformed Base64 raises an IllegalArgumentException, which the general catch turns
            // into "".
            byte[] bytes =
                    Base64.decode(input, Base64.NO_WRAP);

            KeyStore.PrivateKeyEntry entry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry("fs_key_pair", null);

            Cipher cipher;
            try {
                cipher = (Cipher) Class.forName(decodeString(new int[]{
                        1303413069, 318850904, 1862385882, 1883084991,
                        -2032730696, -1897257527, 1490808977, -1625054668,
                        756342670, 429503823
                }, 19).intern())
                        .getMethod(decodeString(new int[]{
                                919183619, -670864986, 927956577, -1767229115,
                                -1846362651, 142064331
                        }, 11).intern(), String.class)
                        .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
            } catch (Throwable e) {
                throw KeyStoreCipher.<NoSuchPaddingException>rethrowCause(e);
            }

            PrivateKey privateKey = entry.getPrivateKey();
            try {
                Class.forName(decodeString(new int[]{
                        1303413069, 318850904, 1862385882, 1883084991,
                        -2032730696, -1897257527, 1490808977, -1625054668,
                        756342670, 429503823
                }, 19).intern())
                        .getMethod(decodeString(new int[]{-969218758, 415795448}, 4).intern(), int.class, Key.class)
                        .invoke(cipher, new Object[]{2, privateKey});
            } catch (Throwable e) {
                throw KeyStoreCipher.<InvalidKeyException>rethrowCause(e);
            }

            InputStream stream = new CipherInputStream(new ByteArrayInputStream(bytes),
                    cipher);
            // Bytes are read one at a time into a list, since the decrypted length is not known
            // until the stream ends, then copied into an array.
            List<Byte> list = new ArrayList<>();
            int read;
            while ((read = stream.read()) != -1) {
                list.add((byte) read);
            }
            byte[] decrypted = new byte[list.size()];
            for (int i = 0; i < decrypted.length; i++) {
                decrypted[i] = list.get(i);
            }
            // UTF-8 matches the encoding encrypt used for its input bytes.
            return new String(decrypted, 0, decrypted.length, "UTF-8");
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | InvalidKeyException ex) {
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    // Rethrows the cause of a failed reflective call, or the failure itself when it has none.
    // T only names the checked exception the caller expects from that call.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowCause(Throwable thrown) throws T {
        // A failed reflective call wraps the target's exception as its cause; a failure with no
        // cause, such as a missing method, is thrown as it is.
        Throwable cause = thrown.getCause();
        // The cast to T is erased, so any Throwable leaves here unchecked; the method never
        // returns, and the RuntimeException return type only lets callers write throw so the
        // compiler treats that branch as ended.
        throw (T) (cause != null ? cause : thrown);
    }
}
