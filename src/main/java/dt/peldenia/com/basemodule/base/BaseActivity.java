/*
 * Base activity for every page. On create it pushes the page onto ActivityStackManager, and on
 * destroy it pops it. Rx subscriptions registered through addSubscription are unsubscribed
 * together in onDestroy, before the pop. httpPost first calls the handler's onStart, then wraps
 * its arguments in a GsonRequest whose callbacks are the handler's two listeners, and queues it
 * under this page's tag.
 */
package dt.peldenia.com.basemodule.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;

import java.lang.reflect.Type;

import dt.peldenia.com.basemodule.request.GsonRequest;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.RequestQueueManager;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 页面基类：入页面栈，管理 Rx 订阅，发送表单请求
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Simple name of the concrete subclass. It tags every request this page queues, so
     * RequestQueueManager.cancelAll(TAG) can target them.
     */
    protected final String TAG = getClass().getSimpleName();
    private CompositeSubscription compositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Stays null if the page never subscribed, so there is nothing to release.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    protected void initView() {
    }

    /** 页面关闭时取消订阅 */
    public void addSubscription(Subscription subscription) {
        // Created lazily on the first subscription, so pages without Rx work never allocate a
        // composite.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /**
     * 一般请求
     *
     * @param url             请求地址
     * @param method          方法名
     * @param params          请求参数（转为 RECDATA 的 JSON）
     * @param type            obj 的解析类型
     * @param responseHandler 请求回调
     */
    @SuppressWarnings("unchecked")
    public <T> void httpPost(String url, String method, Object params, Type type, HttpResponseHandler<T> responseHandler) {
        // Runs synchronously before the request enters the queue, so onStart happens before either
        // listener fires.
        responseHandler.onStart();
        RequestQueueManager.addRequest(new GsonRequest<T>(Request.Method.POST, url, method, params, type,
                responseHandler.listener, responseHandler.errorListener), TAG);
    }
}
