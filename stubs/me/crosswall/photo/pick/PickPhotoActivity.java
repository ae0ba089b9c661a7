/*
 * Uses the system's image picker in place of the library's own grid screen. It returns paths to
 * copies in the app's cache, where the library returns the images' own file paths.
 */
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the photo picker library's picking screen (see PickConfig): opens the system's
 * image picker and returns the chosen images, copied into the app's cache, as file paths.
 */
public class PickPhotoActivity extends Activity {
    private static final int REQ_SYSTEM_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(PickConfig.EXTRA_MODE, PickConfig.MODE_SINGLE_PICK) == PickConfig.MODE_MULTIP_PICK);
            startActivityForResult(Intent.createChooser(pick, null), REQ_SYSTEM_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = getIntent().getIntExtra(PickConfig.EXTRA_MAX, 9);
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Images chosen beyond the maximum are dropped here without notice, since the
                // system picker does not enforce a limit.
                for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) {
                    addCopy(clip.getItemAt(i).getUri(), paths);
                }
            } else if (data.getData() != null) {
                addCopy(data.getData(), paths);
            }
        }
        // Returns RESULT_CANCELED when no image could be copied, including when the system picker
        // was cancelled.
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAYLIST, paths));
        finish();
    }

    private void addCopy(Uri uri, ArrayList<String> paths) {
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            paths.add(file.getAbsolutePath());
        } catch (Exception e) {
            // an image that can't be read is left out
        }
    }
}
