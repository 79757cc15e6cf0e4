/*
 * Static helpers for request signing: SHA-256 and HMAC-SHA256 over UTF-8 text, lower-case hex
 * output, and the short date cut from an X-Date.
 */
package app.volc.cartoon;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Hashes and HMACs of the Volcengine signature (HMAC-SHA256, hex). */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String emptyPayloadHash() {
        return sha256Hex("");
    }

    /** "20240102T030405Z" gives "20240102". */
    public static String toShortDate(String xDate) {
        // Throws if xDate is shorter than eight characters.
        return xDate.substring(0, 8);
    }

    public static String sha256Hex(String data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this unchecked rethrow is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hmacSha256(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes positive, so -1 prints as ff rather than as a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
