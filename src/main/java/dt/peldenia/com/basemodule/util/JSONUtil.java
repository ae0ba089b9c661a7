package dt.peldenia.com.basemodule.util;

import org.json.JSONObject;

/**
 * JSON 文本中取值
 */
public class JSONUtil {

    /**
     * @return json 对象中 key 的值；没有该键或不是 JSON 时为空串
     */
    public static String getValueByJSONkey(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
