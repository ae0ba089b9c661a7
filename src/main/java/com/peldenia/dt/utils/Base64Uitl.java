/*
 * Encodes bytes as one-line Base64 text (NO_WRAP adds no line breaks) and decodes Base64 text back
 * to bytes.
 */
package com.peldenia.dt.utils;

import android.util.Base64;

/**
 * Base64 编码、解码
 */
public class Base64Uitl {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
