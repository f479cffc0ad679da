/*
 * Hashes data followed by key with MD5 over its UTF-8 bytes and writes each byte as two lower-case
 * hex digits, which gives 32 characters.
 */
package com.app.quba.utils;

import java.security.MessageDigest;

public class Encrypto {

    /**
     * Lower-case hex MD5 of data followed by key; "" when hashing fails.
     */
    public static String md5(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((data + key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns a negative byte such as -1 into 255, so it prints as "ff" and not
                // as a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
