/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and writes each digest byte as two
 * characters taken from HEX.
 */
package com.peldenia.dt.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位大写十六进制
 */
public class MD5Util {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so the shift sign-extends; masking with 0xf keeps only the
                // high nibble, so 0xA7 gives 'A' and then '7'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this branch is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
