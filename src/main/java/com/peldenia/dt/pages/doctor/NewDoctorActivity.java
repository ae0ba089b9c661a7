/*
 * Shows the doctors who asked to become this doctor's friends and lets the user accept, delete or
 * open each request. The list is fetched from the server on every resume and on every IM
 * notification. Each successful fetch replaces mNewDoctorsByServer, which updateList sorts by
 * confirm state and binds to a fresh NewDoctorsAdapter. Accepting, deleting or rejecting a request
 * posts its rid and, on result code "000", fetches the list again. The activity registers with
 * IMMessageManager in initView and unregisters in onDestroy.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.IMMessageManager;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.NewDoctorEntity;
import com.peldenia.dt.entities.RelaididEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.pages.common.SelectPatientGroupActivity;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.dt.widgets.CustomImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的医生Activity
 *
 */
public class NewDoctorActivity extends BaseActionBarActivity implements IMMessageManager.OnIMMessageListener {
    private static final String ACCEPT = "1";
    private static final String NOT_ACCEPT = "0";

    private ListView mListView;
    private NewDoctorsAdapter mAdapter;

    /**
     * Holds the latest server list. It is reset to an empty list when a fetch starts and replaced
     * by the response object on success. updateList then sorts it in place and hands it to the
     * adapter.
     */
    private List<NewDoctorEntity> mNewDoctorsByServer;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.doctor_new_activity, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Android only calls this two-argument overload for activities set to persist across
        // reboots, and it adds nothing beyond the superclass.
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the singleton manager stops calling onNotify on a destroyed
        // activity. This pairs with registerNotify in initView.
        IMMessageManager.getInstance().unRegisterNotify(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so returning from search or group selection shows the
        // current requests without using any activity result.
        obtainNewDoctors();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("新的医生");
        // Must run before setListener, which attaches a listener to mListView.
        findView();
        //添加按钮
        setMyTextViewRight("添加");
        //设置点击事件
        setListener();
        // Registers only after the views exist, because onNotify leads to updateList, which calls
        // setAdapter on mListView.
        IMMessageManager.getInstance().registerNotify(this);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        Intent intent = new Intent(this, SearchDoctorResultActivity.class);
        // Opens the search screen with IS_FROM set to 4106 and request code 1. Both values are
        // passed through exactly as written.
        intent.putExtra("IS_FROM", 4106);
        startActivityForResult(intent, 1);
    }

    private void findView() {
        mListView = (ListView) findViewById(R.id.lv_doctors);

    }

    private void setListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Asks for confirmation before deleting. The "是" button deletes the request and
                // the "否" button only closes the dialog.
                showPromptDialog("提示", "是否删除消息？", "是", "否", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                        // Reads the row from the adapter at confirm time, using the position
                        // captured at the long press. A row with an empty rid sends no request.
                        NewDoctorEntity newDoctorEntity = (NewDoctorEntity) parent.getAdapter().getItem(position);
                        if (!TextUtils.isEmpty(newDoctorEntity.getRid())) {
                            deleteAccept(newDoctorEntity.getRid());
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hidePromptDialog();
                    }
                }, false);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * 删除新医生消息
     *
     * @param rid
     */
    private void deleteAccept(String rid) {
        Map<String, String> httpPostParams = new HashMap<String, String>();
        httpPostParams.put("rid", rid);
        // Posts the rid to the "dremovenewdoctorfriends" method. The loading view is shown and
        // hidden around the request.
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dremovenewdoctorfriends", httpPostParams, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(ResponseParams<EmptyEntity> response) {
                super.onSuccess(response);
                // Only code "000" counts as success. Any other code leaves the list unchanged and
                // shows no message.
                if (response.getCode().equals("000")) {
                    showToast("删除成功！",Toast.LENGTH_SHORT);
                    obtainNewDoctors();
                }
            }
        });
    }

    /**
     * 获取新的医生列表
     */
    private void obtainNewDoctors() {
        // If this request fails, the field stays empty but the list view keeps its old adapter,
        // because updateList is not called.
        mNewDoctorsByServer = new ArrayList<>();
        // The anonymous TypeToken subclass captures the generic List<NewDoctorEntity> type for
        // Gson, which a plain Class object cannot express.
        Type type = new TypeToken<List<NewDoctorEntity>>() {
        }.getType();
        // The list request sends no parameters, so null is passed for the body map.
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "newdoctorfriendslist", null, type, new HttpResponseHandler<ResponseParams<List<NewDoctorEntity>>>() {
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
            public void onSuccess(ResponseParams<List<NewDoctorEntity>> response) {
                super.onSuccess(response);
                if (response.getCode().equals("000")) {
                    // The server object replaces the emptied list, and the adapter is built from
                    // this list.
                    mNewDoctorsByServer = response.getObj();
                    updateList();
                }
            }
        });
    }

    @Override
    public void onNotify(String msgId, String title, String msg) {
        // Any notification triggers a full refetch, whatever its msgId, title or msg.
        obtainNewDoctors();
    }

    @Override
    public void onReceiveMessage(String senderId, IMMessageManager.MessageType messageType) {

    }

    @Override
    public void onPollMessage(boolean hasOfflineMessage) {

    }

    /**
     * 添加医生
     *
     * @param newDoctorEntity
     */
    private void addNewDoctor(final NewDoctorEntity newDoctorEntity) {
        Map<String, String> httpPostParams = new HashMap<String, String>();
        // Accepts the request by posting only the rid. The doctor's user id is read from the same
        // entity later, in the success branch.
        httpPostParams.put("rid", newDoctorEntity.getRid());
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dacceptnewdoctorfriends", httpPostParams, RelaididEntity.class, new HttpResponseHandler<ResponseParams<RelaididEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
                //显示进度条
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //取消进度条
                hideLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<RelaididEntity> response) {
                super.onSuccess(response);

                if (response.getCode().equals("000")) {
                    VdsAgent.showToast(Toast.makeText(NewDoctorActivity.this, "添加成功", Toast.LENGTH_SHORT));
                    // Builds the group-selection arguments from the doctor's user id and the
                    // relaid in the response. The values 2 and "2" are passed unchanged to
                    // SelectPatientGroupActivity.
                    Bundle bundle = SelectPatientGroupActivity.buildArg(newDoctorEntity.getDoctoruserid(), null, response.getObj().getRelaid(), 2, "2");
                    startActivityForResult(new Intent(NewDoctorActivity.this, SelectPatientGroupActivity.class).putExtras(bundle), 0);
                    // Refreshes this list and asks SyncService to poll the friends list, so the
                    // accepted doctor leaves the requests and appears among the friends.
                    obtainNewDoctors();
                    SyncService.pollDoctorFriendsList(getApplicationContext());
                } else {
                    // On failure the server's own message is shown to the user.
                    showToast(response.getMsg(),Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void updateList() {
        // 按添加类型进行排序
        Collections.sort(mNewDoctorsByServer, new Comparator<NewDoctorEntity>() {
            @Override
            public int compare(NewDoctorEntity lhs, NewDoctorEntity rhs) {
                // Compares isconfirm as strings, so the order is lexicographic and every entry
                // needs a non-null value. For example, "0", "1", "0" sorts to "0", "0", "1".
                // Collections.sort is stable, so entries with equal keys keep the server's order.
                return lhs.getIsconfirm().compareTo(rhs.getIsconfirm());
            }
        });
        // Builds a new adapter on every refresh instead of updating the old one. Calling
        // setAdapter returns the list to its top.
        mAdapter = new NewDoctorsAdapter(mNewDoctorsByServer, this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 设置图像
     */
    public void setCustomImageViewAvatar(CustomImageView customImageViewAvatar, String avatarUrlPath) {
        //设置默认图片
        customImageViewAvatar.loadImageFromURL(avatarUrlPath, R.drawable.default_doctor_portrait);
    }

    /**
     * 拒绝该医生
     */
    public void refuseNewDoctor(String rid) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("rid", rid);
        // Posts the rid to "drejectnewdoctorfriends" and overrides the onSuccess variant that also
        // receives the raw json.
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "drejectnewdoctorfriends", postParams, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
            @Override
            public void onSuccess(String json, ResponseParams<EmptyEntity> response) {
                super.onSuccess(json, response);

                if (response.getCode().equals("000")) {
                    VdsAgent.showToast(Toast.makeText(NewDoctorActivity.this, "已拒绝", Toast.LENGTH_SHORT));
                    obtainNewDoctors();
                    // Closes the prompt dialog only on success, so after a failed reject the
                    // dialog stays open.
                    hidePromptDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //取消进度条
                hideLoadingView();
            }

            @Override
            public void onStart() {
                super.onStart();
                //显示进度条
                showLoadingView();
            }
        });
    }

    /**
     * Renders one request per row. The row's add control calls addNewDoctor, and tapping the
     * avatar opens the doctor's details.
     */
    private class NewDoctorsAdapter extends AdapterBase<NewDoctorEntity> {
        protected NewDoctorsAdapter(List<NewDoctorEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when there is no recycled view to reuse. Passing false
                // attaches it to the list later, as ListView requires.
                convertView = getLayoutInflater().inflate(R.layout.doctor_new_list_item, parent, false);
            }

            CustomImageView webImageViewPhoto = (CustomImageView) obtainViewFromViewHolder(convertView, R.id.doctor_item_photo);
            TextView textViewName = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_name);
            TextView textViewDescription = (TextView) obtainViewFromViewHolder(convertView, R.id.doctor_item_content);
            TextView textViewRightIndicator = (TextView) obtainViewFromViewHolder(convertView, R.id.add);
            View divider = obtainViewFromViewHolder(convertView, R.id.doctor_item_divider);

            // Hides the divider on the last row only. With three rows, position 2 gets INVISIBLE
            // and positions 0 and 1 get VISIBLE.
            if (position == getCount() - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            final NewDoctorEntity entity = getItem(position);
            setCustomImageViewAvatar(webImageViewPhoto, entity.getPhoto());

            // Joins name and department with a single space, for example "Li Cardiology".
            textViewName.setText(entity.getName() + " " + entity.getDeptname());
            textViewDescription.setText(entity.getHospname());

            // Listeners are set again on every call, because a recycled row would otherwise keep
            // the previous row's entity.
            textViewRightIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The click uses the entity captured for this row, so it matches what the
                    // adapter shows.
                    addNewDoctor(entity);
                }
            });

            webImageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(NewDoctorActivity.this, DoctorInfoActivity_.class);
                    // Passes the doctor's user id, name and photo as extras under the keys
                    // "doctorUserId", "name" and "photo".
                    intent.putExtra("doctorUserId", entity.getDoctoruserid());
                    intent.putExtra("name", entity.getName());
                    intent.putExtra("photo", entity.getPhoto());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
