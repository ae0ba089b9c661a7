/*
 * Stores string values on disk by key. Each key is a file named after the key's hashCode, holding
 * the value as UTF-8 text.
 */
package com.peldenia.dt.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 以文件保存的键值缓存，放在应用缓存目录的 ACache 下
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Runs on every get, so the directory exists before any read or write.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            // Overwrites any earlier value; write errors are printed and dropped.
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Null when nothing is stored under the key. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so this loops; a 10-byte file read
            // as 6 and then 4 ends with read at 10.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the file ends before the expected length, only the bytes read so far are
                // kept.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
