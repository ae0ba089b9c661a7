/*
 * Finds and shows stored images. The public image prefix comes from the app's configuration
 * singleton. displayImage turns a storage key and bucket type into a URL and passes it to the
 * shared image loader, which fills the view.
 */
package dt.peldenia.com.basemodule.util;

import android.content.Context;
import android.widget.ImageView;

import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.app.ConfigApp;
import com.norrivia.view.widget.AsyncImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 文件存储地址
 */
public class OssUtil {

    /** 公开图片的地址前缀 */
    public static String getOssPublicImagePrefix() {
        return ConfigApp.getInstance().getUrl_oss();
    }

    /** Shows a stored image: bucketType 1 private, 2 public (BucketType). */
    public static void displayImage(Context context, int bucketType, String key, ImageView view,
                                    DisplayImageOptions options, ImageLoadingListener listener) {
        // Options and listener pass straight through to the loader. The URL comes from
        // FrescoImageLoader.toUrl, so any difference between private and public buckets is decided
        // by that call.
        AsyncImageView.getImageLoader(context).displayImage(FrescoImageLoader.toUrl(key, bucketType), view, options, listener);
    }
}
