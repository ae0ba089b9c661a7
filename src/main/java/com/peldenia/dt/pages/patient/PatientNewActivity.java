/*
 * Lists pending patient friend requests from the server and lets the doctor open, accept or reject
 * each one. Every onResume, retry or RESULT_OK return reloads the list into patientLists, which
 * NewAdapter reads directly, and entries that already carry a relaid are dropped. Accepting posts
 * the questid, stores the returned relaid on the item, saves it through PatientDao and removes it
 * from the list. Rejecting from the row button, or deleting by long press, posts the same questid
 * to a removal call and drops the item on success. All three requests show a loading view while
 * they run and treat code "000" as success.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.GroupIdsEntity;
import com.peldenia.dt.entities.PatientAcceptEntity;
import com.peldenia.dt.entities.TimeEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新的患者
 */
public class PatientNewActivity extends BaseActionBarActivity implements AdapterView.OnItemLongClickListener {
    /**
     * Created in initView with a fixed "1" argument and used only to store accepted patients
     * locally.
     */
    private PatientDao patientDao;

    /**
     * Shared backing list for NewAdapter. Every change to it must be followed by
     * notifyDataSetChanged so the ListView stays in step.
     */
    private final List<FriendItemEntity> patientLists = new ArrayList<>();
    private NewAdapter newAdapter; // 新的患者

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.patient_new_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();

        patientDao = new PatientDao(this, "1");

        setMyActionBarTitle("新的患者");

        ListView patientNewListView = (ListView) findViewById(R.id.patient_new_listView);
        newAdapter = new NewAdapter();
        patientNewListView.setAdapter(newAdapter);
        // A short tap opens the patient case screen, and a long press goes to onItemLongClick for
        // deletion.
        patientNewListView.setOnItemClickListener(itemClickListener);
        patientNewListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only on first creation, so requests handled
        // on other screens disappear here.
        obtainDataFromServerList();
    }

    @Override
    protected void clickButtonRetry() {
        super.clickButtonRetry();
        obtainDataFromServerList();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The confirm button deletes the entry at the long-pressed position, looked up in
        // patientLists at the moment the button is tapped.
        showPromptDialog("删除","确认删除该条请求？",new View.OnClickListener(){
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                handleDeleteNewPatient(patientLists.get(position));
                hidePromptDialog();
            }
        },new View.OnClickListener(){
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
            }
        });
        // Returning true consumes the long press so the item click listener does not also fire.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result from a started activity triggers a reload. A cancelled return
        // leaves the list as it is.
        if (resultCode == RESULT_OK) {
            obtainDataFromServerList();
        }
    }

    // 网络请求相关
    private void obtainDataFromServerList() {

        TimeEntity entity = new TimeEntity();
        // The list request sends a TimeEntity whose time is "-1" and parses the reply as a list of
        // FriendItemEntity.
        entity.setTime("-1");
        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "newpatientfriendslist", entity, new TypeToken<List<FriendItemEntity>>() {}.getType(), newPatientFriendsListResponseHandler);
    }

    /**
     * Kept as a field and shared by every list request, so each refresh shows the loading view and
     * hides it on finish, whether the call succeeded or not.
     */
    private HttpResponseHandler<ResponseParams<List<FriendItemEntity>>> newPatientFriendsListResponseHandler = new HttpResponseHandler<ResponseParams<List<FriendItemEntity>>>() {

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
        public void onSuccess(String s, ResponseParams<List<FriendItemEntity>> listResponseParams) {
            super.onSuccess(s, listResponseParams);

            // Any code other than "000" leaves the current list untouched, switches to the error
            // view and shows the server message.
            if (listResponseParams.getCode().equals("000")) {
                List<FriendItemEntity> result = listResponseParams.getObj();

                // The list is cleared before adding, so a null or empty result leaves the screen
                // empty instead of showing stale rows.
                patientLists.clear();
                if (null != result &&
                        0 != result.size()) {
                    patientLists.addAll(result);
                }

                //判断服务器端新的患者是否有已经通过或拒绝的
                for (int i = 0; i < patientLists.size(); i++) {
                    // Removing at i shifts later entries left, so i steps back to recheck the same
                    // index. For relaids "", "r1", "r2", "" this removes the second and third
                    // entries and keeps the first and fourth.
                    if (!TextUtils.isEmpty(patientLists.get(i).getRelaid())) {
                        patientLists.remove(i);
                        i--;
                    }
                }
                // Notified only after filtering, so the adapter never draws entries that were
                // already accepted or rejected.
                newAdapter.notifyDataSetChanged();
            } else {
                showErrorView();
                Toast toast = Toast.makeText(PatientNewActivity.this, listResponseParams.getMsg(), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            VdsAgent.onItemClick(this, adapterView, view, i, l);
            // Reads the tapped row through the adapter, which indexes patientLists directly, so
            // position i matches the list.
            FriendItemEntity entity = newAdapter.getItem(i);

            Intent intent = PatientCaseActivity.getStartIntentForAddPatient(adapterView.getContext(), entity.getRid(), entity.getQuestid());

            startActivity(intent);
        }
    };


    private void handleAcceptNewPatient(final FriendItemEntity item) {

        HashMap<String, String> params = new HashMap<String, String>();
        // The request is identified to the server only by its questid.
        params.put("questid", item.getQuestid());

        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dacceptnewpatientfriends", params, new TypeToken<PatientAcceptEntity>() {}.getType(), new HttpResponseHandler<ResponseParams<PatientAcceptEntity>>() {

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
            public void onSuccess(String s, ResponseParams<PatientAcceptEntity> acceptEntityResponseParams) {
                super.onSuccess(s, acceptEntityResponseParams);

                if (acceptEntityResponseParams.getCode().equals("000")) {
                    showToast("添加患者成功", Toast.LENGTH_SHORT);
                    // The relaid from the response marks the item as accepted. An empty group list
                    // is set before the item is saved locally through PatientDao.
                    item.setRelaid(acceptEntityResponseParams.getObj().getRelaid());
                    item.setGroupids(new ArrayList<GroupIdsEntity>());
                    patientDao.patientSave(item, "1");
                    // List.remove drops the first element equal to item, so the accepted row
                    // leaves the screen without another list request.
                    patientLists.remove(item);
                    newAdapter.notifyDataSetChanged();
                } else {
                    Toast toast = Toast.makeText(PatientNewActivity.this, acceptEntityResponseParams.getMsg(), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });
    }

    /**
     * Shared by the row's reject button and the long-press delete. Both remove the request on the
     * server by its questid.
     */
    private void handleDeleteNewPatient(final FriendItemEntity item) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("questid", item.getQuestid());

        httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "dremovenewpatientfriends", params, new TypeToken<PatientAcceptEntity>() {}.getType(), new HttpResponseHandler<ResponseParams<PatientAcceptEntity>>() {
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
            public void onSuccess(String s, ResponseParams<PatientAcceptEntity> acceptEntityResponseParams) {
                super.onSuccess(s, acceptEntityResponseParams);

                if (acceptEntityResponseParams.getCode().equals("000")) {

                    // On success the row is dropped locally without refetching the list. On
                    // failure it stays and the server message is shown.
                    patientLists.remove(item);
                    newAdapter.notifyDataSetChanged();
                } else {
                    Toast toast = Toast.makeText(PatientNewActivity.this, acceptEntityResponseParams.getMsg(), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });
    }

    /**
     * Reads patientLists directly, so counts, positions and items always match the activity's
     * current list.
     */
    private class NewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return patientLists.size();

        }

        @Override
        public FriendItemEntity getItem(int i) {
            return patientLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only for new rows. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(PatientNewActivity.this).inflate(R.layout.patient_new_item, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.patient_new_item_name);

                holder.imaRefuse = (ImageView) convertView.findViewById(R.id.patient_new_item_refuse);

                holder.imgProfile = (AsyncCircleImageView) convertView.findViewById(R.id.patient_new_item_photo);

                holder.tvSex = (TextView) convertView.findViewById(R.id.patient_new_item_sex);
                holder.tvRemark = (TextView) convertView.findViewById(R.id.patient_new_item_remark);
                holder.imgOperate = (ImageView) convertView.findViewById(R.id.patient_new_item_accept);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FriendItemEntity item = getItem(position);

            holder.tvName.setText(item.getName());
            holder.tvRemark.setText(item.getRemark());
            setWebImageViewAvatar(holder.imgProfile, item.getPhoto());

            final String relaid = item.getRelaid();
            // Listeners are reassigned on every bind because a recycled row may still hold the
            // previous item's handlers. Each new listener captures the current item.
            if (TextUtils.isEmpty(relaid)) {
                holder.imgOperate.setImageResource(R.drawable.patient_new_item_accept2);
                holder.imgOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        handleAcceptNewPatient(item);
                    }
                });

                holder.imaRefuse.setImageResource(R.drawable.patient_new_item_refuse);
                holder.imaRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Asks for confirmation before rejecting. Only the "是的" button sends the
                        // removal request, and "点错了" just closes the prompt.
                        showPromptDialog("提示", "是否要拒绝该患者", "是的", "点错了", new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        handleDeleteNewPatient(item);
                                        hidePromptDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        hidePromptDialog();
                                    }
                                }
                        );
                    }
                });
            } else if (!TextUtils.isEmpty(relaid)) {
                handleDeleteNewPatient(item);
            }

            // Only the exact value "男" gets the boy styling. Any other value gets the girl
            // styling, and a null sex throws a NullPointerException here. Both branches show the
            // age followed by 岁.
            if (item.getSex().equals("男")) {
                holder.tvSex.setText(String.format("%s岁", item.getAge()));
                holder.tvSex.setBackgroundResource(R.drawable.boy_box_image);
                holder.tvSex.setTextColor(getResources().getColor(R.color.boy_box_color));
            } else {
                holder.tvSex.setText(String.format("%s岁", item.getAge()));
                holder.tvSex.setBackgroundResource(R.drawable.gril_box_image);
                holder.tvSex.setTextColor(getResources().getColor(R.color.girl_box_color));
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView tvName;
            public ImageView imaRefuse;
            public ImageView imgOperate;
            public AsyncCircleImageView imgProfile;
            public TextView tvSex;
            public TextView tvRemark;
        }


        private void setWebImageViewAvatar(AsyncCircleImageView webImageView, String url) {
            // Shows the default portrait while the image at url loads.
            webImageView.loadImageFromURL(url, R.drawable.default_list_user_portrait_ic);
        }
    }
}
