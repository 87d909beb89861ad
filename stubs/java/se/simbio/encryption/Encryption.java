/*
 * Stand-in for se.simbio.encryption.Encryption (simbiose Encryption 2.x, not served by any registry):
 * AES/CBC/PKCS5Padding with a key derived by PBKDF2WithHmacSHA1 from key and salt, and the given IV.
 * Cipher text is Base64 text.
 */
package se.simbio.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    private final String key;
    private final String salt;
    private final byte[] iv;
    private SecretKey secretKey;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt;
        this.iv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    public String encrypt(String data) throws GeneralSecurityException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String data) throws GeneralSecurityException {
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    /** The key derivation is slow (65536 rounds), so it runs once, on first use. */
    private synchronized Cipher cipher(int mode) throws GeneralSecurityException {
        if (secretKey == null) {
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 65536, 128);
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            secretKey = new SecretKeySpec(raw, "AES");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(iv));
        return cipher;
    }
}
