package dt.peldenia.com.basemodule.util;

import com.norrivia.app.ConfigApp;

/**
 * 文件存储地址
 */
public class OssUtil {

    /** 公开图片的地址前缀 */
    public static String getOssPublicImagePrefix() {
        return ConfigApp.getInstance().getUrl_oss();
    }
}
