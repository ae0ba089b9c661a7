/*
 * Checks that deleting a picture in the image preview leaves it out of what the caller gets back,
 * running the whole round trip under Robolectric. showImages starts ImagePagerActivity for a
 * result from a plain caller activity, and the test builds that pager from the captured intent. It
 * then deletes the shown picture through the right-hand view and its confirm dialog. The pager's
 * result is passed back through imageShow.onActivityResult, and the registered Listener copies
 * what onRes receives into locals for the assertions.
 */
package com.peldenia.dt.pages.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norrivia.consulation.ui.preview.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The image preview that ImageShowImpl opens: deleting a picture hands the rest back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ImageShowTest {

    @Test
    public void deletedPictureIsLeftOutOfTheResult() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<String> result = new ArrayList<>();
        // A one-element array lets the anonymous listener write the count, and -1 shows that onRes
        // never ran.
        final int[] remoteCount = {-1};
        ImageShow imageShow = new ImageShowImpl();
        imageShow.registerListener(new ImageShow.Listener() {
            @Override
            public void onRes(ArrayList<String> list, int count) {
                result.addAll(list);
                remoteCount[0] = count;
            }

            @Override
            public void onCancel() {
            }
        });
        // two stored pictures, then one local file
        imageShow.showImages(caller, new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "/tmp/c.jpg")), 0, 2);
        // The request code recorded here is handed back to onActivityResult below, so the result
        // is matched to this launch.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImagePagerActivity.class.getName(), started.intent.getComponent().getClassName());

        // Building the pager from the captured intent gives it the same extras showImages put in.
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started.intent).setup().get();
        // "1/3" follows from start index 0 and three paths.
        assertEquals("1/3", ((TextView) pager.findViewById(com.peldenia.dt.R.id.textView_title)).getText().toString());
        pager.clickMyRightView();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's click on the main looper before the pager finishes.
        shadowOf(Looper.getMainLooper()).idle();
        pager.finish();

        ShadowActivity shadowPager = shadowOf(pager);
        imageShow.onActivityResult(started.requestCode, shadowPager.getResultCode(), shadowPager.getResultIntent());
        assertEquals(Arrays.asList("b.jpg", "/tmp/c.jpg"), result);
        // Two remote pictures minus the deleted a.jpg leaves 1, while the local file is still
        // listed.
        assertEquals(1, remoteCount[0]);
    }
}
