/*
 * Opens the preview activity for result and turns its result into Listener callbacks. The two show
 * methods build the same Intent and differ only in the private or public bucket type. The caller
 * must forward its onActivityResult here for the registered listener to be told.
 */
package com.peldenia.dt.pages.image;

import android.app.Activity;
import android.content.Intent;

import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;

import java.util.ArrayList;

public class ImageShowImpl implements ImageShow {

    /**
     * Derived from the class name's hash; callers mask it with 0xff, so the code used is 0 to 255
     * even for a negative hash, e.g. -1 becomes 255.
     */
    private static final int REQUEST_CODE = ImageShowImpl.class.getName().hashCode();

    private Listener listener;

    @Override
    public void registerListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void showImages(Activity context, ArrayList<String> urls, int position, int networkCount) {
        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(context, new ImagePagerActivity.Data(urls, position, networkCount, false, BucketType.PRIVATE));
        context.startActivityForResult(intent, REQUEST_CODE & 0xff);
    }

    @Override
    public void showPublicImages(Activity context, ArrayList<String> urls, int position, int networkCount) {
        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(context, new ImagePagerActivity.Data(urls, position, networkCount, false, BucketType.PUBLIC));
        context.startActivityForResult(intent, REQUEST_CODE & 0xff);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no listener registered, are ignored.
        if (requestCode == (REQUEST_CODE & 0xff) && listener != null) {
            // Any result code other than RESULT_OK counts as a cancel.
            if (resultCode != Activity.RESULT_OK) {
                dispatchOnCancel();
            } else {
                // Reads the keys that setResult in this package's ImagePagerActivity writes; the
                // count defaults to 0.
                dispatchOnRes(data.getStringArrayListExtra("pictures"), data.getIntExtra("networkCount", 0));
            }
        }
    }

    protected void dispatchOnRes(ArrayList<String> list, int size) {
        if (listener != null) {
            listener.onRes(list, size);
        }
    }

    protected void dispatchOnCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
