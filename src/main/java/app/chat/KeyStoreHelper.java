/*
 * Encrypts and decrypts strings with AES keys held in the Android Keystore, creating a key under
 * an alias on first use. The output is Base64 of a random 16-byte IV followed by CBC ciphertext
 * with PKCS7 padding, and decryption splits that layout apart again. The public text methods
 * return null or empty input unchanged and turn any failure into null instead of throwing.
 */
package app.chat;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KeyStoreHelper
{
    private static KeyStoreHelper instance;
    /**
     * The Android Keystore provider name, used both to open the store and to generate keys inside
     * it.
     */
    private String keyStoreProvider = "AndroidKeyStore";

    private KeyStore keyStore = null;
    /**
     * AES has a 16-byte block, so the CBC IV is 16 bytes; decryptBytes relies on this to split its
     * input.
     */
    private final int ivLength = 16;

    private KeyStoreHelper() {
        try {
            keyStore = KeyStore.getInstance(keyStoreProvider);
            // The Android Keystore must be loaded, with no input stream, before it can be queried.
            keyStore.load(null);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static KeyStoreHelper getInstance() {
        if (instance == null) {
            instance = new KeyStoreHelper();
        }
        return instance;
    }

    // the first 16 bytes of the input hold the IV
    private byte[] decryptBytes(String alias, byte[] encryptedBytes) throws Exception {
        // Input shorter than 16 bytes makes the array size negative and throws, which
        // decryptWithKey turns into null.
        byte[] ivBytes = new byte[ivLength];
        byte[] encryptedDataBytes = new byte[encryptedBytes.length - ivLength];
        System.arraycopy(encryptedBytes, 0, ivBytes, 0, ivLength);
        System.arraycopy(encryptedBytes, ivLength, encryptedDataBytes, 0, encryptedDataBytes.length);

        // The transformation matches the block mode and padding the key was generated with; the
        // keystore rejects other ones.
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(alias), new IvParameterSpec(ivBytes));
        return cipher.doFinal(encryptedDataBytes);
    }

    private byte[] encryptBytes(String alias, byte[] originalBytes) throws Exception {
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // No IV is passed, so the cipher picks a random one, which is read back below.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(alias), new SecureRandom());

        byte[] iv = cipher.getIV();
        byte[] cipherBytes = cipher.doFinal(originalBytes);

        // IV first, ciphertext after; e.g. 5 bytes of text pad to one 16-byte block, giving 32
        // bytes in all.
        byte[] combinedBytes = new byte[iv.length + cipherBytes.length];
        System.arraycopy(iv, 0, combinedBytes, 0, iv.length);
        System.arraycopy(cipherBytes, 0, combinedBytes, iv.length, cipherBytes.length);
        return combinedBytes;
    }

    /**
     * Reuses the key stored under the alias or generates a 256-bit one there; any error yields
     * null, which makes the following cipher init fail.
     */
    private SecretKey getOrCreateKey(String alias) {
        SecretKey result = null;
        try {
            if (hasKey(alias)) {
                result = getExistingKey(alias);
            } else {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStoreProvider);

                keyGenerator.init(
                        new KeyGenParameterSpec.Builder(alias,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setKeySize(256)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());

                result = keyGenerator.generateKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    private SecretKey getExistingKey(String alias) {
        KeyStore.SecretKeyEntry secretKeyEntry = null;

        if (hasKey(alias)) {
            try {
                // A failed lookup only prints the trace and leaves the entry null, so null is
                // returned.
                secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableEntryException e) {
                e.printStackTrace();
            }
        }

        return (secretKeyEntry != null) ? secretKeyEntry.getSecretKey() : null;
    }

    public String decryptWithDefaultKey(String encryptedText) {
        return decryptWithKey(getDefaultAlias(), encryptedText);
    }

    public String decryptWithKey(String alias, String encryptedText) {
        if (TextUtils.isEmpty(encryptedText)) {
            // Null or empty text is returned as is, without touching the key.
            return encryptedText;
        }

        String value = null;
        try {
            byte[] decryptedBytes = decryptBytes(alias, Base64.decode(encryptedText, Base64.DEFAULT));
            // Bytes are decoded with the platform default charset, matching getBytes in
            // encryptWithKey.
            value = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // A wrong key, altered text or bad Base64 all end here and give null.
            value = null;
        }
        return value;
    }

    public String encryptWithDefaultKey(String originalText) {
        return encryptWithKey(getDefaultAlias(), originalText);
    }

    public String encryptWithKey(String alias, String originalText) {
        if (TextUtils.isEmpty(originalText)) {
            return originalText;
        }

        String value = null;
        try {
            byte[] encryptedBytes = encryptBytes(alias, originalText.getBytes());
            // Base64.DEFAULT wraps long output in lines, which Base64.decode in decryptWithKey
            // accepts.
            value = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * A keystore error counts as no key, so getOrCreateKey would then try to generate one.
     */
    public boolean hasKey(String alias) {
        boolean found = false;
        try {
            found = keyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            found = false;
        }
        return found;
    }

    private String getDefaultAlias() {
        return "ng.stn.app.subscriber";
    }
}
