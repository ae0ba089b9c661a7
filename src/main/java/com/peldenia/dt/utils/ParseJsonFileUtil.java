/*
 * Reads a whole asset file and returns it as UTF-8 text, through one eagerly created shared
 * instance.
 */
package com.peldenia.dt.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 里的 JSON 文件
 */
public class ParseJsonFileUtil {

    private static final ParseJsonFileUtil instance = new ParseJsonFileUtil();

    public static ParseJsonFileUtil getInstance() {
        return instance;
    }

    /** The file's text, or "" when it cannot be read. */
    public String getJson(String fileName, Context context) {
        // Try-with-resources closes the asset stream on both success and failure; a missing file
        // also ends in the IOException branch.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are collected, keeps multi-byte characters intact
            // when they straddle the 8192-byte buffer.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
