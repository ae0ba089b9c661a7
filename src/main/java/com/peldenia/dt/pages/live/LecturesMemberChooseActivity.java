/*
 * Shows a screen for choosing the lecture audience type. It fetches the available types from the
 * server, collects them in list, and shows the pt_layout row only when more than one type comes
 * back. initView binds the list view, two radio buttons and that row, and sets a right-side action
 * text. initParam creates the empty list before posting the getliveobject request; the success
 * callback appends the entries, and any other code shows the server's message. getIntent builds
 * the explicit intent that opens this screen.
 */
package com.peldenia.dt.pages.live;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.LecturesMemberEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讲座对象选择
 */
public class LecturesMemberChooseActivity extends BaseActionBarActivity{
    private List<LecturesMemberEntity> list;
    private ListView listView;
    private RadioButton ptRadioButton;
    private RadioButton dtRadioButton;
    private RelativeLayout ptLayout;

    public static Intent getIntent(Context context) {
        Intent i = new Intent();
        i.setClass(context, LecturesMemberChooseActivity.class);
        return i;
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.lectures_member_choose_activity,null);
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) findViewById(R.id.list_view);
        ptRadioButton = (RadioButton) findViewById(R.id.pt_check);
        dtRadioButton = (RadioButton) findViewById(R.id.dt_check);
        ptLayout = (RelativeLayout) findViewById(R.id.pt_layout);
        setMyActionBarTitle("讲座对象");
        setMyTextViewRight("确定");
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
    }

    @Override
    protected void initParam() {
        // The list is created before the request is posted, so the success callback always has a
        // list to append to.
        list = new ArrayList<>();
        super.initParam();
        String url = Config.getServerBaseUrl() + "app/v1/dlive";
        HashMap<String, String> params = null;
        httpPost(url, "getliveobject", params, new TypeToken<List<LecturesMemberEntity>>(){}.getType(), new HttpResponseHandler<ResponseParams<List<LecturesMemberEntity>>>() {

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
            public void onSuccess(String code, ResponseParams<List<LecturesMemberEntity>> responseData) {
                super.onSuccess(code, responseData);
                if ("000".equals(code)) {
                    list.addAll(responseData.getObj());
                    // Exactly one type hides the row; zero or several types show it, e.g. two
                    // entries leave it visible.
                    if(list.size()==1){
                        ptLayout.setVisibility(View.GONE);
                    }else{
                        ptLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                   ToastUtils.makeText(LecturesMemberChooseActivity.this, responseData.getMsg());
                }
            }
        });
    }
}
