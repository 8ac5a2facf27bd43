package vng.com.gtsdk.core.helper;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text sent to the server.
 */
public class CryptionUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * AES/CBC/PKCS5Padding with a 256-bit key that is the SHA-256 of the given key, and a random
     * 16-byte IV. Returns Base64 (no line breaks) of the IV followed by the cipher text.
     * IllegalAccessException is part of the contract callers catch; cipher failures come as
     * GeneralSecurityException.
     */
    public static String encrypt(String key, String plainText) throws IllegalAccessException, GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));

        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
