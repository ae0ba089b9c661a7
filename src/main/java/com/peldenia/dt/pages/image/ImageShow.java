/*
 * Contract for opening an image preview for result: the caller forwards onActivityResult, and a
 * registered Listener receives the edited list with its network count or a cancel.
 */
package com.peldenia.dt.pages.image;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public interface ImageShow {

    public void showImages(Activity context, ArrayList<String> urls, int position, int networkCount);

    public void showPublicImages(Activity context, ArrayList<String> urls, int position, int networkCount);

    public void registerListener(Listener listener);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public interface Listener {
        public void onRes(ArrayList<String> list, int count);

        public void onCancel();
    }

}
