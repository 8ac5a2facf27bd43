package vn.zg.py.zmpsdk.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC of a string as lowercase hex.
 */
public class HMACUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Mac algorithm names by security mode: 0 MD5, 1 SHA-1, 2 SHA-256, 3 SHA-512.
     */
    public static final List<String> HMACS = Collections.unmodifiableList(
            Arrays.asList("HmacMD5", "HmacSHA1", "HmacSHA256", "HmacSHA512"));

    /**
     * HMAC of data (UTF-8) under key (UTF-8 bytes) with the given Mac algorithm, as lowercase hex;
     * null when the algorithm is unknown. A null key or data, or an empty key, throws.
     */
    public static String HMacHexStringEncode(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(UTF8), algorithm));
            byte[] hash = mac.doFinal(data.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
