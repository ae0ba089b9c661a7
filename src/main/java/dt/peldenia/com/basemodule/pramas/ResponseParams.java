/*
 * Generic server response filled in by Gson. code "000" means success, msg carries the message,
 * obj holds data parsed as T, and some endpoints also return a string in data.
 */
package dt.peldenia.com.basemodule.pramas;

/**
 * 服务器应答：code（"000" 为成功）、msg、数据 obj，部分接口另有字符串 data
 */
public class ResponseParams<T> {
    private String code;
    private String msg;
    private String data;
    private T obj;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public T getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "ResponseParams{code='" + code + "', msg='" + msg + "', data='" + data + "', obj=" + obj + "}";
    }
}
