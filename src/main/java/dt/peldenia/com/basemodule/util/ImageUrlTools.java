package dt.peldenia.com.basemodule.util;

/**
 * 图片地址: the image service's scaled forms of a stored picture (a resize request appended to its address).
 */
public class ImageUrlTools {

    /** 小图 (head images in lists). */
    public static String getMiniImageUrlRect(String url) {
        return rect(url, 200, 200);
    }

    /** 大图 (page backgrounds). */
    public static String getBigImageUrlRect(String url) {
        return rect(url, 750, 400);
    }

    private static String rect(String url, int width, int height) {
        if (url == null || url.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
    }
}
