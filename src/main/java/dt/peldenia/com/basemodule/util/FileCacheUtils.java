/*
 * Stores and reads UTF-8 text files by name in the app's cache directory. get returns null when
 * the file is missing or cannot be read. save overwrites any existing file and only logs on
 * failure.
 */
package dt.peldenia.com.basemodule.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 文本缓存文件：存放在应用的缓存目录中，按名称存取
 */
public class FileCacheUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 读出名为 name 的缓存；没有时返回 null
     */
    public static String get(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        // A missing file reads as null, the same as a read error.
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length at the moment of the check.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // Loops because a single read may return fewer bytes than requested.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // Stops early if the file ends sooner than its reported length.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes only the bytes actually read, so a short read does not leave trailing zeros
            // in the text.
            return new String(bytes, 0, read, UTF_8);
        } catch (IOException e) {
            LogDebug.e("cache read failed: " + e);
            return null;
        }
    }

    public static void save(Context context, String name, String content) {
        // Replaces any existing file of the same name instead of appending.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            out.write(content.getBytes(UTF_8));
        } catch (IOException e) {
            LogDebug.e("cache write failed: " + e);
        }
    }
}
