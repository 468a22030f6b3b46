/*
 * Two static text helpers: a check for null or zero length, and an MD5 hex digest.
 */
package cn.galrovex.basic.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte's unsigned value in two digits, so -1 gives "ff" and the
                // result is 32 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null input throws inside the try and also ends here, giving "".
            LogAgent.error("md5", e.getMessage());
        }
        return "";
    }
}
