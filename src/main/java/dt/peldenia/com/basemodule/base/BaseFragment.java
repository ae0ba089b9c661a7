/*
 * Base fragment that collects Rx subscriptions and unsubscribes them all in onDestroy. It sends
 * form POST requests the same way as BaseActivity: the handler's onStart is called first, then a
 * GsonRequest carrying the handler's listeners is queued under the fragment's tag.
 */
package dt.peldenia.com.basemodule.base;

import android.support.v4.app.Fragment;

import com.android.volley.Request;

import java.lang.reflect.Type;

import dt.peldenia.com.basemodule.request.GsonRequest;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.RequestQueueManager;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment 基类：管理 Rx 订阅，发送表单请求
 */
public class BaseFragment extends Fragment {
    /**
     * Simple class name of the concrete fragment, used as the request tag so its queued requests
     * can be cancelled by tag.
     */
    protected final String TAG = getClass().getSimpleName();
    private CompositeSubscription compositeSubscription;

    @Override
    public void onDestroy() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /** 页面销毁时取消订阅 */
    public void addSubscription(Subscription subscription) {
        // Lazily created on the first subscription; onDestroy skips fragments that never
        // subscribed.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /** 一般请求，参数同 BaseActivity.httpPost */
    public <T> void httpPost(String url, String method, Object params, Type type, HttpResponseHandler<T> responseHandler) {
        // onStart is called before queuing, ahead of any success or failure callback.
        responseHandler.onStart();
        RequestQueueManager.addRequest(new GsonRequest<T>(Request.Method.POST, url, method, params, type,
                responseHandler.listener, responseHandler.errorListener), TAG);
    }
}
