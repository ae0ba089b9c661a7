/*
 * Binds each group row to a name label and a delete button, and runs the delete flow. The flow is
 * a confirmation dialog, then a POST with the group's rid and type under method
 * "doctorgroupdelete", and on code "000" a message to the hosting DoctorGroupActivity's
 * mListHandler, which removes the group and its patient records locally. The adapter's context
 * must be that activity, because the success path casts it. Requests go through a local httpPost
 * that builds a GsonRequest and adds it to the shared request queue under this class's name.
 */
package com.peldenia.dt.pages.doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.GsonRequest;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.RequestQueueManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorGroupListAdapter extends AdapterBase<GroupItemEntity> {

    private String TAG = getClass().getSimpleName();
    /**
     * Group of the delete button clicked most recently. The success message sends the item passed
     * to httpDeleteGroup, not this field.
     */
    private GroupItemEntity entity;
    public DoctorGroupListAdapter(List<GroupItemEntity> mDataList, Context context) {
        super(mDataList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated against the parent without attaching, as ListView requires; recycled views
            // skip this step and are only rebound.
            convertView = getLayoutInflater().inflate(R.layout.patient_group_setting_list_item, parent,false);
        }
        TextView groupName=(TextView) obtainViewFromViewHolder(convertView, R.id.patient_group_item_name);
        Button delButton=(Button) obtainViewFromViewHolder(convertView, R.id.patient_group_button);
        GroupItemEntity item = getItem(position) != null ? getItem(position) : null;
        if (null != item) {
            groupName.setText(item.getGroupname());
            // The tag carries the row's current entity, and a new listener is set on each bind, so
            // a recycled view's button deletes the group it now shows rather than the one it was
            // first bound to.
            delButton.setTag(item);
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog((GroupItemEntity) v.getTag());
                    entity= (GroupItemEntity) v.getTag();
                }
            });
        }
        return convertView;
    }

    /**
     * 删除确认提示Dialog
     */
    private void dialog(final GroupItemEntity item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确认删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // The request is sent before the dialog closes; the outcome is reported only by a
                // toast and, on success, the handler message.
                httpDeleteGroup(item);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        VdsAgent.showDialog(alertDialog);
    }

    /**
     * 网络请求
     */
    private void httpDeleteGroup(final GroupItemEntity item){
        Map<String, String> parms = new HashMap<>();
        // rid identifies the group in the request, and type is sent exactly as stored on the
        // entity.
        parms.put("rid",item.getRid());
        parms.put("type", item.getType());
        httpPost(Config.getServerUrlPrefix() + "/app/v1/urgroup", "doctorgroupdelete", parms, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String response, ResponseParams<EmptyEntity> params) {
                super.onSuccess(response, params);
                if ("000".equals(params.getCode())){//执行成功
                    // The message never sets arg1, so it stays 0 and the activity's handler takes
                    // its delete branch.
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("item", item);
                    Message message = new Message();
                    message.setData(mBundle);
                    ((DoctorGroupActivity)getContext()).mListHandler.sendMessageAtTime(message, 1000);
                    Toast toast = Toast.makeText(getContext(), "删除成功！", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }else{
                    // Any code other than "000" shows the server message and leaves the list
                    // untouched.
                    Toast toast = Toast.makeText(getContext(), params.getMsg(),Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });
    }
    /**
     * 一般请求
     *
     * @param url
     *            请求地址
     * @param method
     *            方法名
     * @param parms
     *            请求参数集合
     * @param type
     *            解析类型
     * @param responseHandler
     *            请求回调
     */

    private void httpPost(String url, final String method,
                          final Map<String, String> parms, final Type type,
                          final HttpResponseHandler<ResponseParams<EmptyEntity>> responseHandler) {
        // onStart runs here before the request is queued; success and failure come back through
        // the handler's listener and errorListener.
        if(null != responseHandler) {
            responseHandler.onStart();
        }
        // The type argument tells the request how to parse the reply, and the tag passed to
        // addRequest groups this adapter's requests under its class name.
        @SuppressWarnings({ "unchecked" })
        GsonRequest<ResponseParams<EmptyEntity>> request = new GsonRequest(Request.Method.POST, url, method, parms, type, responseHandler.listener, responseHandler.errorListener);
        //缓存tag
        RequestQueueManager.addRequest(request, TAG);
    }
}
