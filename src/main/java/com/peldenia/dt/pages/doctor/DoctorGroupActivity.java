/*
 * Manages the user's groups of type "2": it lists them from the local PatientDao without system
 * groups, adds new ones through a server POST and the local store, and opens UpdateGroupActivity
 * to rename one. The list, the adapter and the DAO are shared with DoctorGroupListAdapter. That
 * adapter's delete request reports back through mListHandler, and this activity then deletes the
 * group and its patient records locally. onItemClick must record the clicked position before
 * launching the rename screen, because onActivityResult uses it to find the entity to rename. Each
 * successful change calls setResult(RESULT_OK) so the caller can tell the groups changed.
 */
package com.peldenia.dt.pages.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.AddGroupReqEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GroupEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.pages.patient.UpdateGroupActivity;
import com.peldenia.dt.widgets.draglistview1.DragListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class DoctorGroupActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener{

    public String TAG = getClass().getSimpleName();
    private TextView mAddGroupTextView;
    private DragListView mListView;
    private DoctorGroupListAdapter mAdapter;
    private PatientDao mDao;
    /**
     * Every adapter created in this class is built over this same list instance, so adding to or
     * removing from it changes what the list view shows once the adapter is notified or
     * reattached.
     */
    private List<GroupItemEntity> groupItems;
    private LayoutInflater mInflater;
    /**
     * Index into groupItems of the row last clicked; onActivityResult renames the entity at this
     * index.
     */
    private int onClickPostion=0;//点击位置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "2" is passed to the add request, the rename extras and patientQueryAll, which
        // keeps this screen on one type throughout.
        mDao = new PatientDao(DoctorGroupActivity.this, "2");
        initView();
        mAddGroupTextView = (TextView) findViewById(R.id.add_group_textView);
        mListView = (DragListView) findViewById(R.id.group_listview);
        mListView.setOnItemClickListener(this);
        mAddGroupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showDialog();
            }
        });
        groupItems = mDao.groupQueryAll();
        // Removing through the iterator drops system groups (issystem == 1) in place without a
        // ConcurrentModificationException; they are never listed, so they cannot be renamed or
        // deleted here.
        Iterator<GroupItemEntity> iterator=groupItems.iterator();
        while (iterator.hasNext()){
            GroupItemEntity groupItemEntity=iterator.next();
            if(groupItemEntity.getIssystem()==1){
                iterator.remove();
            }
        }
        mAdapter = new DoctorGroupListAdapter(groupItems, this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_group_setting_activity, null);
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("分组管理");
        ImageView imageViewLogin_rigth=new ImageView(this);
        imageViewLogin_rigth.setImageResource(R.drawable.add_image);
    }
    public void showDialog(){
        // The inflater is created on first use and reused by later dialogs.
        if (null == mInflater) {
            mInflater = LayoutInflater.from(this);
        }
        // Caps the group name at 12 characters while typing.
        InputFilter[] filters = {new InputFilter.LengthFilter(12)};
        View viewDialog = mInflater.inflate(R.layout.add_group_edit_view, null);
        final EditText groupNameEdit = (EditText) viewDialog.findViewById(R.id.group_name_edit);
        groupNameEdit.setFilters(filters);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(viewDialog)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface di, int which) {
                        VdsAgent.onClick(this, di, which);
                        String name = groupNameEdit.getText().toString();
                        // A name of only spaces counts as empty, but the untrimmed text is what
                        // gets sent.
                        if(!TextUtils.isEmpty(name.trim())){
                            httpAddGroup(name);
                           setMShowing(di,true);
                        }else {
                            showToast("分组名不能为空！",Toast.LENGTH_SHORT);
                            // Keeps the dialog open so the user can enter a name; the other
                            // branches set mShowing back to true, or the dialog could no longer
                            // close after OK or Cancel.
                            setMShowing(di,false);
                        }
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface di, int whichButton) {
                        VdsAgent.onClick(this, di, whichButton);
                        // Cancel restores mShowing so that an earlier blank-name attempt does not
                        // leave the dialog unable to close.
                        setMShowing(di,true);
                    }
                });
        VdsAgent.showAlertDialogBuilder(builder);


    }

    private void httpAddGroup(String name){
        // Posts the name with type "2" under method "doctorgroupadd"; the reply is parsed as
        // GroupEntity.
        AddGroupReqEntity params=new AddGroupReqEntity(name,"2");
        httpPost(Config.getServerUrlPrefix() + "/app/v1/urgroup", "doctorgroupadd", params, GroupEntity.class, new HttpResponseHandler<ResponseParams<GroupEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String response, ResponseParams<GroupEntity> params) {
                super.onSuccess(response, params);
                // Any code other than "000" shows the server message and changes nothing locally.
                if ("000".equals(params.getCode())) {//执行成功
                    // The new row copies only the name, type and rid from the reply, so its
                    // issystem keeps the entity's default. It is appended to the end of the list,
                    // redrawn through notifyDataSetChanged and then saved to the local store.
                    GroupItemEntity groupItemEntity=new GroupItemEntity();
                    GroupEntity groupEntity=params.getObj();
                    groupItemEntity.setGroupname(groupEntity.getGroupname());
                    groupItemEntity.setType(groupEntity.getType());
                    groupItemEntity.setRid(groupEntity.getRid());
                    groupItems.add(groupItemEntity);
                    mAdapter.notifyDataSetChanged();
                    showToast("添加成功！", Toast.LENGTH_SHORT);
                    mDao.saveGroup(groupItemEntity);//添加到本地
                    setResult(RESULT_OK);//返回结果
                }else{
                    showToast(params.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }
        });



    }
    private void setMShowing(DialogInterface di,boolean boo){
        try {
            // Looks up mShowing on the superclass of the dialog's runtime class; if that class has
            // no such field, the exception is printed and the flag stays as it was.
            Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");

            // The field is private, so access must be enabled before writing it.
            field.setAccessible(true);
            // 修改mShowing变量，为false时点击按钮后对话框不会关闭
            field.set(di, boo);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        Bundle mBundle = new Bundle();
        // The clicked entity goes under "item" and type 2 under "type"; the request code 0 is not
        // checked when the result comes back.
        mBundle.putSerializable("item", groupItems.get(position));
        mBundle.putInt("type", Integer.parseInt("2"));
        // Saved here because the rename screen returns only the new name, not which row it belongs
        // to.
        onClickPostion=position;
        Intent intent = new Intent(this, UpdateGroupActivity.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent,0);
    }
    /**
     * 编辑分组名称后回到此页面，更新本地数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // The new name comes back as a string under "item"; a null name leaves everything
            // unchanged.
            String  name=data.getStringExtra("item");
            if(name!=null){
                // 1最终更改数据库
                GroupItemEntity groupEntity= groupItems.get(onClickPostion);
                groupEntity.setGroupname(name);
                //更改分组信息
                mDao.groupUpdate(groupEntity);
                //更改分组数据
                List<FriendShowItemEntity> allFriend =  mDao.patientQueryAll("2");
                for (FriendShowItemEntity friend : allFriend){
                    if (friend.getGroupid().equals(groupEntity.getRid())){
                        friend.setGroupName(name);
                        mDao.updatePatientGroupName(friend);
                    }
                }
                // A fresh adapter over the same list is attached to redraw the renamed row.
                mAdapter=new DoctorGroupListAdapter(groupItems,this);
                mListView.setAdapter(mAdapter);
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Receives messages from DoctorGroupListAdapter, and arg1 picks the branch. Any message whose
     * arg1 is neither 1 nor 2, such as the adapter's delete message, where arg1 stays 0, must
     * carry the deleted group under "item".
     */
    public Handler mListHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Branch 1 only shows a notice that the group still has friends and cannot be deleted
            // directly.
            if (msg.arg1 == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DoctorGroupActivity.this);
                builder.setMessage("该分组下面有好友，不能直接删除！");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface di, int whichButton) {
                        VdsAgent.onClick(this, di, whichButton);
                        di.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                VdsAgent.showDialog(dialog);
            } else if (msg.arg1 == 2) {   // 1是显示提示框，2是只设置返回结果
                setResult(RESULT_OK);
            } else {
                GroupItemEntity entity = (GroupItemEntity) msg.getData()
                        .getSerializable("item");
                // Local patients in the deleted group are removed before the group itself.
                List<FriendShowItemEntity> allFriend =  mDao.patientQueryAll("2");
                for (FriendShowItemEntity friend : allFriend){
                    if (friend.getGroupid().equals(entity.getRid())){
                        mDao.patientDelete(friend);
                    }
                }
                mDao.groupDelete(entity);
                // contains and remove rely on GroupItemEntity.equals; if no row matches, the list
                // and adapter are left as they are.
                if (groupItems.contains(entity)) {
                    groupItems.remove(entity);
                    mAdapter=new DoctorGroupListAdapter(groupItems,DoctorGroupActivity.this);
                    mListView.setAdapter(mAdapter);
                }

                setResult(RESULT_OK);
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing on
            // a plain Handler.
            return false;
        }
    });
}
