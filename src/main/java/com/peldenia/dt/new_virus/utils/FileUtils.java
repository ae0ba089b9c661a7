/*
 * Stores text in the app's private files, one file per name, and layers Gson JSON on top so
 * objects round-trip through writeFileDataAll and readFileDataAll. Reads never throw for a missing
 * file: text falls back to "" and objects to null. This is what lets MainActivity use file
 * contents as simple flags and values.
 */
package com.peldenia.dt.new_virus.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在应用的私有文件里保存文本和对象（对象存为 JSON）
 */
public class FileUtils {

    public static void writeFileData(Context context, String fileName, String content) {
        // MODE_PRIVATE replaces the whole file on every write, so each name holds only the last
        // text written.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // Encoded as UTF-8 to match the decoding in readFileData; this is what lets Chinese
            // flag texts compare equal after a round trip.
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The saved text, or "" when nothing was saved. */
    public static String readFileData(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A file that was never written raises FileNotFoundException, which is an IOException,
            // so it reads as "".
            return "";
        }
    }

    public static void writeFileDataAll(Context context, String fileName, Object data) {
        writeFileData(context, fileName, new Gson().toJson(data));
    }

    /** The saved object, or null when nothing was saved. */
    public static <T> T readFileDataAll(Context context, String fileName, Class<T> type) {
        String json = readFileData(context, fileName);
        // Both a missing file and a file saved as "" give null; any other text is parsed into the
        // given type.
        return json.isEmpty() ? null : new Gson().fromJson(json, type);
    }
}
