/*
 * Volley request that sends its arguments as form fields and parses the reply as a ResponseParams.
 * The obj field is parsed with the given type. Parsing runs inside Volley's parseNetworkResponse,
 * and the result is handed to the success listener in deliverResponse. Failures go to the error
 * listener passed to the constructor.
 */
package dt.peldenia.com.basemodule.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import dt.peldenia.com.basemodule.pramas.ResponseParams;

/**
 * 表单请求（METHOD、RECDATA、TOKEN、PHONE），应答解析为 ResponseParams，obj 按 type 解析
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * The API method name placed in the form, separate from the HTTP verb given as httpMethod.
     */
    private final String method;
    private final Object params;
    private final Type type;
    private final Response.Listener<T> listener;

    public GsonRequest(int httpMethod, String url, String method, Object params, Type type,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(httpMethod, url, errorListener);
        this.method = method;
        this.params = params;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Form fields are built from the method name and params on each call.
        return com.norrivia.http.Request.getParams(method, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body using the charset from Content-Type, defaulting to UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // For example, a type of List<Item> yields ResponseParams<List<Item>>. A null type
            // yields ResponseParams<Object>, leaving obj in Gson's generic form.
            Type responseType = TypeToken.getParameterized(ResponseParams.class, type == null ? Object.class : type).getType();
            // The parsed object is always a ResponseParams, cast unchecked to T, so T should be
            // declared as the matching ResponseParams type.
            T result = (T) new Gson().fromJson(json, responseType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Bad encoding or malformed JSON becomes a ParseError and reaches the error listener
            // instead.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener makes success a silent no-op.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
