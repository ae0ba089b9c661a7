/*
 * Reads a video's duration with MediaMetadataRetriever and builds a thumbnail with ThumbnailUtils.
 */
package com.peldenia.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 视频文件的时长和缩略图
 */
public class VideoUtil {

    /**
     * @return 时长，单位为秒；读不出时为0
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds to seconds, truncated: 2999 gives 2. Unreadable files and non-numeric
            // metadata give 0 through the catch.
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // The retriever is released on every path; any error from release is ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public static Bitmap getThumbnail(String path) {
        // Returns null when no frame can be decoded; MINI_KIND asks for the small thumbnail size.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
