/*
 * Hashes the UTF-8 bytes of the string with MD5 and writes each of the 16 digest bytes as two
 * lowercase hex digits, giving 32 characters. Both checked exceptions are wrapped in a
 * RuntimeException.
 */
package com.telribex.reginet.lingdaoli.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密，返回 32 位小写十六进制串。
 */
public class MD5Jiami {

    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // The mask turns a negative byte such as -1 into 255, so it prints as "ff" instead
                // of a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
