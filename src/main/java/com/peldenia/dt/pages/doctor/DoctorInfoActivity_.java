/*
 * Displays one doctor's profile, fetched from the server either by rid or by the doctor's user id,
 * and lets the viewer add that doctor as a friend, chat, or delete the friendship. initParam reads
 * the launch arguments and the cached local record, initView wires the widgets, and every onResume
 * reloads the profile. A successful load runs setContent, which stores doctorItem, rid and relaid,
 * picks the button label, and builds the popup menu behind the action bar icon. Whether relaid is
 * empty decides the button action, the menu entries and the meaning of each menu index. The add
 * and delete requests report back to the caller through setResult before finishing.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.peldenia.dt.db.ProfileCacheDao;
import com.peldenia.dt.R;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.DoctorAddFriendEntity;
import com.peldenia.dt.entities.DoctorGetInfoEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GetInfoEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.req.AddDoctorReqEntity;
import com.peldenia.dt.entities.req.GetSpecialtyReqEntity;
import com.peldenia.dt.pages.common.SelectPatientGroupActivity;
import com.peldenia.dt.pages.im.DoctorChatActivity;
import com.peldenia.dt.pages.userspace.DoctorHomePageActivity;
import com.peldenia.dt.widgets.CollapsibleTextView;
import com.peldenia.dt.widgets.CustomImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DoctorInfoActivity_ extends BaseActionBarActivity {
    /**
     * Bundle key for the record id; a deep link's "rid" query parameter can override it in
     * initParam.
     */
    public static final String ARG_RID = "rid";
    /**
     * Boolean extra set to true in the result intent after a friend deletion, or after the server
     * returns code "2045" to it.
     */
    public static final String DELETE_OK = "DELETE_OK";
    public static final String ARG_NAME = "name";
    public static final String ARG_PHOTO = "photo";
    /**
     * Int extra; when it holds 1, setContent keeps the action button hidden.
     */
    public static final String ARG_IS_ASK ="isAsk";

    /**
     * Key for the doctor's user id, used both as a launch extra and as a result extra after a
     * deletion when chat messages exist.
     */
    public static final String ARG_USER_ID = "doctorUserId";
    private static final int REQ_CODE_OPEN_CHAT = 1;


    /**
     * The three mState values drive InnerRunnable: SPREAD means the next run collapses the text,
     * SHRINKUP means the next run expands it, and NONE means the text is short and has no toggle.
     */
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1; // 收起(可点击)
    private static final int COLLAPSIBLE_STATE_SPREAD = 2; // 展开(可点击)
    private static final int COLLAPSIBLE_STATE_NONE = 0; // 全部显示(不可点击)
    /**
     * Height of the collapsed description in lines; a description of this many lines or fewer is
     * shown in full with the toggle hidden.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 3;
    private TextView hospital;
    private TextView department;
    private TextView title;
    private TextView desc;
    private TextView descOp;
    private CollapsibleTextView description;
    private CustomImageView photo;
    private TextView name;
    private Button button;

    /**
     * Filled from extras, replaced by a deep link parameter, then overwritten by each server
     * response in setContent.
     */
    private String rid;
    private String doctorName;
    private String doctorPhoto;
    private String doctorUserId;
    /**
     * A non-empty value means the two doctors are already friends. It switches the button between
     * chat and add, selects the menu entries, and is sent as the id in the delete request.
     */
    private String relaid;
    /**
     * Last profile returned by the server; it stays null until a load succeeds, and button clicks
     * do nothing until then.
     */
    private DoctorGetInfoEntity doctorItem;
    /**
     * Locally cached record looked up by rid in initParam; on delete it is removed from the cache
     * and decides which result code is returned.
     */
    private FriendShowItemEntity item;
    /**
     * Menu labels whose order must match the index switch in getPopWindow's click handler.
     */
    private List<String> infoList;
    /**
     * Rebuilt by getPopWindow on every successful load; it is shown from the action bar's right
     * icon.
     */
    private PopupWindow mPopupWindow;
    private PatientDao mDao;
    /**
     * Screen width in pixels, used to size the popup menu.
     */
    private int widthPx;
    /**
     * Defaults to 0 when no extras are present, so the button is shown unless the caller passes 1.
     */
    private Integer isAsk = 0;

    private int mState;

    private String shrinkup;

    private String spread;

    @Override
    protected View setMyContentView() {
        // Inflated without a parent; the base activity decides where the returned view is placed.
        return getLayoutInflater().inflate(R.layout.doctor_info_activity_, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Extras are read first so that a VIEW intent below can still override rid.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rid = bundle.getString(ARG_RID);
            doctorName = bundle.getString(ARG_NAME);
            doctorPhoto = bundle.getString(ARG_PHOTO);
            doctorUserId = bundle.getString(ARG_USER_ID);
            isAsk=bundle.getInt(ARG_IS_ASK);
        }
        // When the activity is opened through a VIEW intent, the "rid" query parameter replaces
        // any rid from the extras.
        if (!TextUtils.isEmpty(getIntent().getAction())&& getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();
            rid = uri.getQueryParameter("rid");

        }
        // DAO for the local friend/patient cache; it is used here for the lookup and later for the
        // add and delete updates.
        mDao=new PatientDao(this, "2");
        Display d = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // Stored once here; getPopWindow later takes two fifths of this width.
        widthPx = dm.widthPixels;
        // The cache is only queried with a non-empty rid, so item stays null otherwise. A null
        // item skips local cache removal on delete and leaves the result unset.
        if (!TextUtils.isEmpty(rid)) {
            item=mDao.patientQueryByRid(rid);
        }
        // Toggle labels are read once: spread is shown while the text is collapsed and shrinkup
        // while it is expanded.
        shrinkup = getResources().getString(R.string.desc_shrinkup);
        spread = getResources().getString(R.string.desc_spread);
    }
    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("医生资料");
        hospital = (TextView)  findViewById(R.id.hospital);
        department = (TextView)  findViewById(R.id.department);
        title = (TextView)  findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc_tv);
        descOp = (TextView) findViewById(R.id.desc_op_tv);
        photo = (CustomImageView)  findViewById(R.id.photo);
        name = (TextView)  findViewById(R.id.name);
        button = (Button)  findViewById(R.id.button);
        // The button stays hidden until setContent knows the friendship state and whether the
        // profile is the viewer's own.
        button.setVisibility(View.GONE);
        // Shows the name passed by the caller at once, before the network load replaces it.
        name.setText(doctorName);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(doctorItem!=null){
                    // An empty relaid means they are not yet friends, so confirming sends the add
                    // request and closes the dialog immediately without waiting for the response.
                    if (TextUtils.isEmpty(relaid)) {// 加为好友
                        showPromptDialog("提示!", "你确定将'"+doctorItem.getName()+"'加为好友？", "确定", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        addBlackListToFriend();
                                        hidePromptDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        hidePromptDialog();
                                    }
                                });
                    } else {// 发消息
                        // Friends go to chat: a local entity built from the loaded profile is
                        // packed by DoctorChatActivity.buildArgs. It shadows the cached item
                        // field.
                        FriendShowItemEntity item=new FriendShowItemEntity();
                        item.setDoctoruserid(doctorItem.getDoctoruserid());
                        item.setName(doctorItem.getName());
                        item.setPhoto(doctorItem.getPhoto());
                        item.setHospname(doctorItem.getHospital());
                        item.setRid(doctorItem.getRid());
                        Intent intent=new Intent(DoctorInfoActivity_.this, DoctorChatActivity.class);
                        Bundle bundleIn=DoctorChatActivity.buildArgs(item);
                        intent.putExtras(bundleIn);
                        // onActivityResult forwards a RESULT_OK from the chat screen to this
                        // activity's caller.
                        startActivityForResult(intent,REQ_CODE_OPEN_CHAT);
                    }

                }

            }
        });
        descOp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posted to desc so the line count is read from the laid-out text, and each tap
                // advances InnerRunnable's state by one step.
                desc.post(new InnerRunnable());
            }
        });
    }


    @Override
    public void clickMyRightView() {
        PopupWindow popupWindow=this.mPopupWindow;
        View view=this.getImageViewRight();
        if (popupWindow instanceof PopupWindow) {
            VdsAgent.showAsDropDown(popupWindow, view, 0, 0);
        } else {
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so returning from chat, group or introduce screens refreshes
        // relaid and the menu. rid takes priority over doctorUserId; with both empty nothing loads
        // and the button stays hidden.
        super.onResume();
        if(!TextUtils.isEmpty(rid)){
            obtainDataFromServerByRid();
        }else if(!TextUtils.isEmpty(doctorUserId)){
            obtainDataFromServerByDoctorUserId();
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen's RESULT_OK, whatever the request code, is passed on as this activity's
        // result without its data.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
        }
    }

    private void obtainDataFromServerByDoctorUserId() {
        GetInfoEntity reqEntity = new GetInfoEntity();
        // The user id travels in the request's rid field; the action name sent with the request
        // tells the server to look the doctor up by user id.
        reqEntity.setRid(doctorUserId);
        String url=Config.getServerUrlPrefix() + "app/v1/duser";
        httpPost(url, "doctorbaseinfobyuserid", reqEntity, DoctorGetInfoEntity.class,
                new HttpResponseHandler<ResponseParams<DoctorGetInfoEntity>>() {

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
                    public void onSuccess(String code, ResponseParams<DoctorGetInfoEntity> result) {
                        super.onSuccess(code, result);
                        // Only "000" is treated as success and rendered. Any other code shows the
                        // server's message and leaves the screen as it was.
                        if ("000".equals(result.getCode())) {
                            doctorItem = result.getObj();
                            setContent(doctorItem);
                        } else {
                            showToast(result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
    /**
     * Applies a loaded profile to the screen. It must run before the menu can open, because it
     * creates mPopupWindow.
     */
    private void setContent(DoctorGetInfoEntity item) {
        if(item!=null) {
            // The ids are taken from the response, so a screen opened with only a user id gains
            // the rid and relaid that later actions need.
            rid=item.getRid();
            setMyImageViewRight(R.drawable.ic_common_more);
            relaid = item.getRelaid();
            doctorUserId=item.getDoctoruserid();
            if(isAsk.intValue()==1){
                button.setVisibility(View.GONE);
            }else{
                button.setVisibility(View.VISIBLE);
            }
            // Friends get four menu entries at indexes 0 to 3 (home page, group, introduce,
            // delete). Non-friends get one entry at index 0 (introduce).
            if (!TextUtils.isEmpty(relaid)) {// 已经是好友,显示发消息按钮

                button.setText("发送消息");

                infoList= new ArrayList<>();
                infoList.add("Ta的微诊所");
                infoList.add("设置好友分组");
                infoList.add("介绍患者");
                infoList.add("删除好友");
            } else {// 不是好友,显示加为好友按钮
                button.setText("加为好友");
                infoList= new ArrayList<>();
                infoList.add("介绍患者");
            }
            // Builds a new popup on each load so the menu matches the current infoList and relaid.
            getPopWindow();
            desc.setText(item.getInfo());
            // Setting SPREAD before posting makes the first run collapse long text. For example, a
            // five-line description is cut to 3 lines, the toggle shows the spread label, and the
            // state becomes SHRINKUP.
            mState = COLLAPSIBLE_STATE_SPREAD;
            hospital.setText(item.getHospital());
            title.setText(item.getTitle());
            department.setText(item.getDept());
            name.setText(item.getName());
            photo.loadImageFromURL(item.getPhoto(),R.drawable.default_doctor_portrait);
            // Stores the doctor's photo URL under their user id in the profile cache.
            ProfileCacheDao.putUserHeadById(getApplicationContext(), item.getDoctoruserid(), item.getPhoto());
            // Runs after the isAsk check so that viewing one's own profile always ends with the
            // button hidden.
            checkSelf(item);
            desc.post(new InnerRunnable());
        }else{//假如查询不到医生，加为好友按钮不显示
            button.setVisibility(View.GONE);
        }
    }
    /**
     * Compares the logged-in user's id with the doctor's user id using TextUtils.equals, which
     * treats two nulls as equal. On a match it hides both the action button and the menu icon.
     */
    private void checkSelf(DoctorGetInfoEntity item){
        UserEntity userEntity = CacheManager.getInstance().getLoginUser();
        String userId = userEntity.getUserid();
        if (TextUtils.equals(userId,item.getDoctoruserid())){
            button.setVisibility(View.GONE);
            hideMyRightView();//医生本人把右上角图标影藏
        }
    }
    /**
     * Sends a friend request for doctorItem's user id. The confirm handler has already closed the
     * dialog, and the later hidePromptDialog calls repeat that.
     */
    private void addBlackListToFriend() {
        AddDoctorReqEntity reqEntity = new AddDoctorReqEntity();
        reqEntity.setDoctoruserid(doctorItem.getDoctoruserid());
        String url=Config.getServerUrlPrefix() + "app/v1/duser";
        httpPost(url, "doctortofriendaddbyuserid", reqEntity, DoctorAddFriendEntity.class,
                new HttpResponseHandler<ResponseParams<DoctorAddFriendEntity>>() {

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
                    public void onSuccess(ResponseParams<DoctorAddFriendEntity> result) {
                        super.onSuccess(result);
                        if ("000".equals(result.getCode())) {
                            DoctorAddFriendEntity item=result.getObj();
                            // With code "000" but no returned object, nothing happens and the
                            // screen stays open.
                            if(item!=null){
                                FriendShowItemEntity friendShowItemEntity=new FriendShowItemEntity();
                                friendShowItemEntity.addDoctor(item);
                                // Removes any cached row with the same rid before inserting, so
                                // the doctor is never stored twice.
                                mDao.patientDeleteByRid(friendShowItemEntity);//防止黑名单列表已存在有一样的医生
                                mDao.patientStrangsFromFriend(friendShowItemEntity);
                                // RESULT_OK tells the caller that the cached list changed before
                                // this screen closes.
                                setResult(RESULT_OK);
                                hidePromptDialog();
                                showToast("添加医生好友成功,请等待确认!",Toast.LENGTH_SHORT);
                                finish();
                            }
                        }
                        else if ("2044".equals(result.getCode())) {
                            // For "2044" the screen closes without setting a result, and the cache
                            // is not touched.
                            showToast("已添加过该医生好友，请等待确认！", Toast.LENGTH_SHORT);
                            hidePromptDialog();
                            finish();
                        }
                        else {
                            showToast(result.getMsg(), Toast.LENGTH_SHORT);
                            hidePromptDialog();
                        }
                    }
                });
    }

    /**
     * Same handling as the lookup by user id, but a different endpoint path and action name select
     * the doctor by rid.
     */
    private void obtainDataFromServerByRid() {
        GetInfoEntity reqEntity = new GetInfoEntity();
        reqEntity.setRid(rid);
        String url=Config.getServerUrlPrefix() + "/app/v2/duser";
        httpPost(url, "doctorbasemessage", reqEntity, DoctorGetInfoEntity.class,
                new HttpResponseHandler<ResponseParams<DoctorGetInfoEntity>>() {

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
                    public void onSuccess(String code, ResponseParams<DoctorGetInfoEntity> result) {
                        super.onSuccess(code, result);
                        if ("000".equals(result.getCode())) {
                            doctorItem = result.getObj();
                            setContent(doctorItem);
                        } else {
                            showToast(result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    /**
     * Builds the popup list from infoList. The click handler checks relaid when the item is tapped
     * to decide what each index means.
     */
    private void getPopWindow() {
        View view= LayoutInflater.from(this).inflate(R.layout.dept_type_list_, null);
        ListView deptList = (ListView) view.findViewById(R.id.deptlist);
        deptList.setDivider(null);
        deptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int type, long arg3) {
                // Non-friend branch: index 0 opens the introduce list for a result, passing the
                // doctor user id under two keys plus a "patient" type.
                if (TextUtils.isEmpty(relaid)) {
                    switch(type){
                        case 0: {
                            Intent intent = new Intent(DoctorInfoActivity_.this, IntroduceListActivity.class);
                            intent.putExtra("arg_rid", rid);
                            intent.putExtra("type","patient");
                            intent.putExtra("doctoruserid",doctorUserId);
                            intent.putExtra("arg_doctoruserid",doctorUserId);
                            startActivityForResult(intent, 0);
                            break;
                        }

                    }

                }else{
                    switch (type) {
                        case 0: {
                            // Friend index 0 opens the doctor's home page, keyed by "ID".
                            Intent intent = new Intent(getBaseContext(), DoctorHomePageActivity.class);
                            intent.putExtra("ID" ,doctorItem.getDoctoruserid());
                            startActivity(intent);
                            break;
                        }
                        case 1: {
                            // 设置好友分组
                            Bundle args = new Bundle();
                            // Group selection needs rid; without it a toast is shown and nothing
                            // opens. The child's RESULT_OK is forwarded through onActivityResult.
                            if (rid != null) {
                                args = SelectPatientGroupActivity.buildArg(rid, null, relaid,2,"2");

                                startActivityForResult(new Intent(DoctorInfoActivity_.this, SelectPatientGroupActivity.class).putExtras(args), 0);
                            } else {
                                showToast("该好友不存在你的好友中！", Toast.LENGTH_SHORT);
                            }
                            break;
                        }
                        case 2: {
                            // Friend index 2 opens the same introduce list without a type and
                            // without waiting for a result.
                            Intent intent = new Intent(DoctorInfoActivity_.this, IntroduceListActivity.class);
                            intent.putExtra("arg_doctoruserid",doctorUserId);
                            intent.putExtra("arg_rid",rid);
                            startActivity(intent);
                            break;
                        }
                        case 3: {
                            // 删除
                            showPromptDialog("提示!", "你确定将'"+doctorItem.getName()+"'删除？", "确定", "取消",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            obtainDataFromDelete();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            hidePromptDialog();
                                        }
                                    });
                            break;
                        }
                    }
                }

                // The popup closes after every tap, including a tap that only opens the delete
                // confirmation.
                mPopupWindow.dismiss();
            }
        });
        InfoAdapter infoAdapter = new InfoAdapter(infoList, this);
        deptList.setAdapter(infoAdapter);
        // For example, a 1080-pixel-wide screen gives a 432-pixel popup, using integer arithmetic.
        int poppWidth = widthPx*2/5;
        mPopupWindow = new PopupWindow(view, poppWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // The background drawable together with an outside-touchable popup lets a tap outside the
        // menu dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    private void obtainDataFromDelete() {
        GetSpecialtyReqEntity reqEntity = new GetSpecialtyReqEntity();
        // The friendship is identified by relaid, sent in the request's rid field.
        reqEntity.setRid(doctorItem.getRelaid());
        String url=Config.getServerUrlPrefix() + "app/v1/urgroup";
        httpPost(url, "doctortodoctorfrienddelete", reqEntity, Object.class,
                new HttpResponseHandler<ResponseParams<Object>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The confirmation dialog closes as soon as the request starts, whatever
                        // the outcome.
                        hidePromptDialog();
                        showLoadingView();
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(ResponseParams<Object> result) {
                        super.onSuccess(result);
                        if ("000".equals(result.getCode())) {
                            //删除缓存
                            if(item!=null&&!TextUtils.isEmpty(item.getRid())){
                                mDao.patientDeleteByRid(item);
                            }
                            if(doctorItem != null && !TextUtils.isEmpty(doctorItem.getRid())){
                                try {
                                    // A database failure here is only printed, so the deletion is
                                    // still reported as successful.
                                    DoctorContactDao.delDoctorByRid(getApplicationContext(), doctorItem.getRid());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            showToast("删除成功！",Toast.LENGTH_SHORT);
                            Intent bundle = new Intent();
                            bundle.putExtra(DELETE_OK, true);
                            if (item != null) {
                                // When the cached record shows chat messages (a count present and
                                // not "0"), the doctor's user id is returned with result code 18;
                                // otherwise RESULT_OK is used. Both carry DELETE_OK. With no
                                // cached record, no result is set.
                                if (item.getDoctorMessageCount()!=null&&!item.getDoctorMessageCount().equals("0")) {// 有会话消息时，回传医生ID
                                    bundle.putExtra(ARG_USER_ID, item.getDoctoruserid());
                                    setResult(18,bundle);
                                } else {
                                    setResult(RESULT_OK,bundle);
                                }
                            }
                            finish();
                        } else if ("2045".equals(result.getCode())) {
                            showToast(result.getMsg(), Toast.LENGTH_SHORT);
                            Intent bundle = new Intent();
                            bundle.putExtra(DELETE_OK, true);
                            if (item != null) {
                                if (item.getDoctorMessageCount() != null && !item.getDoctorMessageCount().equals("0")) {// 有会话消息时，回传医生ID
                                    bundle.putExtra(ARG_USER_ID, item.getDoctoruserid());
                                    setResult(18, bundle);
                                } else {
                                    setResult(RESULT_OK, bundle);
                                }
                            }
                            finish();
                        }
                        else {
                            // Any other code shows the server's message and keeps the screen open
                            // so the user can retry.
                            showToast(result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
    /**
     * Menu list adapter. It reads labels from the outer infoList, which is the same list passed to
     * the constructor in getPopWindow.
     */
    public class InfoAdapter extends  AdapterBase<String>{
        public InfoAdapter(List<String> mDataList, Context context) {
            super(mDataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when no convertView is available.
            if(convertView == null){
                convertView = DoctorInfoActivity_.this.getLayoutInflater().inflate(R.layout.info_list_item,parent,false);
            }
            TextView descView = (TextView) obtainViewFromViewHolder(convertView, R.id.item);
            TextView lineView = (TextView) obtainViewFromViewHolder(convertView, R.id.line_all);
            String item = infoList.get(position);
            descView.setText(item);
            // Hides the divider under the last row. For example, with 4 entries, position 3 gives
            // 3+1 == 4, so its line is hidden.
            if(infoList!=null&&infoList.size()==position+1){
                lineView.setVisibility(View.GONE);
            }else{
                lineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Each run either settles a short description for good or flips a long one between 3 lines and
     * unlimited lines, updating the toggle label and mState.
     */
    class InnerRunnable implements Runnable {
        @Override
        public void run() {
            Log.d("CollapsibleTextView", "lineCount=" + desc.getLineCount());
            if (desc.getLineCount() <= DEFAULT_MAX_LINE_COUNT) { // 如果行数不超过最大显示行数，则全部显示
                mState = COLLAPSIBLE_STATE_NONE;
                descOp.setVisibility(View.GONE);
                // The limit is set one line above the threshold, so text of up to 3 lines is never
                // cut, and mState NONE ignores later toggles.
                desc.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
            } else if (mState == COLLAPSIBLE_STATE_SPREAD) { // 如果处于展开状态，则收起
                desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                descOp.setVisibility(View.VISIBLE);
                descOp.setText(spread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                // Integer.MAX_VALUE removes the line limit, so the whole description is shown.
                desc.setMaxLines(Integer.MAX_VALUE);
                descOp.setVisibility(View.VISIBLE);
                descOp.setText(shrinkup);
                mState = COLLAPSIBLE_STATE_SPREAD;
            }
        }
    }
    /**
     * Builds the launch bundle from a cached friend entry and returns an empty bundle when the
     * entry is null. isAsk is unboxed into an int extra.
     */
    public static Bundle args(FriendShowItemEntity item,Integer isAsk) {
        Bundle arg = new Bundle();
        if (item != null) {
            arg.putString(ARG_RID,item.getRid());
            arg.putString(ARG_NAME,item.getName());
            arg.putString(ARG_USER_ID,item.getDoctoruserid());
            arg.putString(ARG_PHOTO,item.getPhoto());
            arg.putInt(ARG_IS_ASK,isAsk);
        }
        return arg;
    }
}
