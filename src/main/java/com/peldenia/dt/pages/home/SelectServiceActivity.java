/*
 * Shows the service durations carried by the incoming ServiceOpenStatusEntity as a list and lets
 * the user pick one to open the clinic service. Tapping a row opens a confirmation dialog;
 * confirming calls openService, which posts the row's type to the clinic endpoint. When the server
 * answers with code "000", the chosen SelectServiceEntity is returned to the caller under DATA
 * with RESULT_OK. Any other code closes the screen without a result and toasts the server's
 * message.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.SelectServiceEntity;
import com.peldenia.dt.entities.ServiceOpenStatusEntity;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 选择服务时长
 */

public class SelectServiceActivity extends BaseActionBarActivity {






    /**
     * The same key is used in both directions: the incoming extra holds a ServiceOpenStatusEntity,
     * while the returned result holds the chosen SelectServiceEntity.
     */
    public static final String DATA = "DATA";
    private ListView list_view;
    @Override
    protected View setMyContentView() {
        return  getLayoutInflater().inflate(R.layout.activity_select_service,null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("选择服务时长");
        list_view= (ListView) findViewById(R.id.list_view);
        // If the extra or its duration list is missing, no adapter is set, so the list stays empty
        // and no row can start a request.
        ServiceOpenStatusEntity  entity = getIntent().getParcelableExtra(DATA);
        if(entity!=null){
            if(entity.getDurationlist()!=null){
                MyAdapetr myAdapetr = new MyAdapetr(entity.getDurationlist(),this);
                list_view.setAdapter(myAdapetr);
            }
        }

    }


    private class MyAdapetr extends AdapterBase<SelectServiceEntity>{

        protected MyAdapetr(List<SelectServiceEntity> mDataList, Context context) {
            super(mDataList, context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row view is inflated only when no recycled view is offered; the click listener
            // below is reattached on every call so a reused row acts on the item at its current
            // position.
            if(view==null){
                view= getLayoutInflater().inflate(R.layout.select_service_item,viewGroup,false);
            }
            TextView text_name = obtainViewFromViewHolder(view, R.id.text_name);
            final SelectServiceEntity item = getDataList().get(i);
            text_name.setText(item.getDuration());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Only the confirm button leads to openService; both buttons close the dialog
                    // first so it is gone before the loading view appears.
                    showPromptDialog("进入服务模式", "将向您的所有患者推送消息，告诉他们您现在有时间提供服务，欢迎他们在线咨询", "我要进入", "不，等等", new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            hidePromptDialog();
                            openService(item);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            hidePromptDialog();
                        }
                    }, true);
                }
            });
            return view;
        }
    }

    /**
     * Sends a single parameter, the item's type, and decides from the response code whether to
     * hand the item back to the caller.
     */
    private void openService(final SelectServiceEntity item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", item.getType());

        // The response body is typed as EmptyEntity because only the wrapper's code and message
        // are read.
        httpPost(Config.getServerUrlPrefix() + "app/v1/clinic", "openclinicservice", params, new TypeToken<EmptyEntity>() {
        }.getType(), new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // A network failure only removes the loading view; the screen stays open with no
                // message, so the user can tap another row.
                hideLoadingView();
            }

            @Override
            public void onSuccess(String response, final ResponseParams<EmptyEntity> entity) {
                super.onSuccess(response, entity);
                // Success means the code string equals "000"; any other value, including a
                // different success-like code, takes the error branch.
                if(entity.getCode().equals("000")){
                    Intent intent = new Intent();
                    intent.putExtra(DATA,item);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // Finishing without setResult leaves the caller with the default cancelled
                    // result; the toast is queued on the UI thread with the activity as its
                    // context after finish.
                    finish();
                    LogDebug.w("");
                    SelectServiceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.makeTextOnceShow(SelectServiceActivity.this, entity.getMsg());
                        }
                    });

                }

            }
        });

    }
}
