/*
 * Shows the doctor's contacts for one selected group as an alphabetical list, with a letter index
 * on the side and a popup to switch groups. Each onStart, and each IM notification of two message
 * types, calls obtainDataGroup. It either reuses the groups stored through PatientDao or first
 * fetches them from the server and merges them into the database. It then reads the friends of
 * selectedGroup through OrmDBHelper. constructDataAndShow turns them into a sorted list of letter
 * headers and doctor rows. That list is shared by the letter indicator and ContactAdapter, which
 * keeps its own copy in the same order, so list positions match.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.common.IMMessageType;
import com.peldenia.dt.R;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.dt.widgets.GroupPowWindow;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoctorContactsActivity extends BaseDtActivity implements ListViewLetterIndicator.OnLetterSelectListener, GroupPowWindow.OnGroupClickListener, View.OnClickListener, IMMessageManager.OnIMMessageListener{

    /**
     * Preference key set to true only after a server group list has been merged into the database;
     * obtainDataGroup reads it to decide whether local groups can be used.
     */
    private static final String IS_GROUP_LIST_EXIST = "isGroupListExist";
    private static final int REQ_CODE_ADD_DOCTOR = 3;// 添加医生
    private static final int REQ_CODE_DOCTOR_INFO = 4;// 医生详情
    private String time = "-1";
    private ListView listView;
    private ListViewLetterIndicator letterIndicator;
    /**
     * Sorted rows for the selected group, with headers (type 0, one-character pinyin) and doctors
     * (type 1) mixed; onLetterSelected turns indexes in this list into ListView positions.
     */
    private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();
    private PatientDao mDao;
    private ContactAdapter adapter;
    private TextView tvAlert;
    private GroupPowWindow groupPowWindow;
    private TextView tvTitle;
    /** 分组信息 */
    private List<GroupItemEntity> groupItems;
    private GroupItemEntity allGroup;
    private List<FriendItemEntity> doctorItems;
    /**
     * Group whose friends are shown; null until the first load, then defaulted to the first entry
     * of groupItems and kept so the popup can highlight it.
     */
    private GroupItemEntity selectedGroup;

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.doctor_contacts_activity, null);
    }

    @Override
    protected View setMyActionBarView() {
        return LayoutInflater.from(this).inflate(R.layout.doctor_contacts_action_bar, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterNotify in onDestroy; while registered, onNotify can reload the
        // groups.
        IMMessageManager.getInstance().registerNotify(this);//监听新消息
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including on return from the group and
        // doctor detail screens, so the list is rebuilt from the database each time.
        obtainDataGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyncService.pollDoctorFriendsList(getApplicationContext());
    }

    public void onDestroy() {
        super.onDestroy();
        IMMessageManager.getInstance().unRegisterNotify(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // getPatientDao rebuilds the DAO with the same argument whenever this instance has been
        // closed.
        mDao = new PatientDao(this, "2");
        listView = (ListView) findViewById(R.id.doctor_contact_listView);
        // Starts empty; constructDataAndShow fills it through addData.
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        letterIndicator = (ListViewLetterIndicator) findViewById(R.id.doctor_contact_liIndicator);
        letterIndicator.setOnLetterSelectListener(this);
        tvAlert = (TextView) findViewById(R.id.doctor_contact_tvAlert);

        findViewById(R.id.image_left).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.textView_title);
        tvTitle.setOnClickListener(this);
    }

    @Override
    public void onLetterSelected(char s) {
        showIndexText(s);
        Character iChar = null;
        for (int i=0 ; i<patientItems.size() ; i++) {
            iChar = patientItems.get(i).getPinYin().charAt(0);
            if (iChar.charValue() <= s && patientItems.get(i).getPinYin().length()==1) {
                listView.setSelection(i);
            }
        }
    }

    @Override
    public void onLetterCanceled() {
        hideIndexText();
    }

    @Override
    public void onGroupClicked(GroupItemEntity group) {
        // Stored so that updateAndRefresh and the popup can find the current group again.
        selectedGroup = group;
        handleGroupSelected(group);
        tvTitle.setText(group.getGroupname());
    }

    @Override
    public void onNewGroupClicked() {
        Intent intent = new Intent(this,DoctorGroupActivity.class);
        startActivityForResult(intent, REQ_CODE_ADD_DOCTOR);
      
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: RESULT_OK from either child screen re-reads groups and
        // reselects, resultCode 1 only reloads, and any other result changes nothing.
        if (resultCode == RESULT_OK) {
            updateAndRefresh();
        } else if (resultCode == 1) {
            obtainDataGroup();
        }
    }

    private PatientDao getPatientDao() {
        if (mDao == null || mDao.isClose()) {
            mDao = new PatientDao(this, "2");
        }
        return mDao;
    }

    /**
     * Re-reads all groups, moves system groups to the front, reloads, then checks by rid whether
     * selectedGroup still exists. If it does, the fresh object replaces it; if not, the first
     * group is selected and shown.
     */
    private void updateAndRefresh() {
        groupItems = getPatientDao().groupQueryAll();
        List<GroupItemEntity> sysGroups = new ArrayList<GroupItemEntity>();
        Iterator<GroupItemEntity> iterator = groupItems.iterator();
        while (iterator.hasNext()) {
            GroupItemEntity group = iterator.next();
            if (group.getIssystem() == 1) {
                iterator.remove();
                sysGroups.add(group);
            }
        }
        // Moves groups with issystem == 1 to the front and keeps their order. Example: [A, S, B]
        // with only S a system group becomes [S, A, B], so the fallback to index 0 picks S.
        groupItems.addAll(0, sysGroups);
        obtainDataGroup();
        if (selectedGroup != null) {
            boolean isDelete = true;
            for (GroupItemEntity group : groupItems) {
                if (group.getRid().equals(selectedGroup.getRid())) {
                    isDelete = false;
                }
                if (selectedGroup.getRid().equals(group.getRid())) {
                    selectedGroup = group;
                }
            }
            if (isDelete) {
                selectedGroup = groupItems.get(0);
                handleGroupSelected(selectedGroup);
            }
            tvTitle.setText(selectedGroup.getGroupname());
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Hands the click to the GrowingIO agent before this screen handles it.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
        case R.id.image_left:
            back();
            break;
        case R.id.textView_title:
            showGroupSelectedWindow(tvTitle);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Echoes the caller's needFlashPage extra back, or -1 when it was not passed; the result
        // is RESULT_OK whether the user left by the back key or the action bar icon.
        int hasFlash = getIntent().getIntExtra("needFlashPage", -1);
        Intent dataIntent = new Intent();
        dataIntent.putExtra("needFlashPage", hasFlash);
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    @Override
    public void onNotify(String msgId, String from, String msgtype) {
        // Only these two IM message types trigger a full reload; all others are ignored here.
        if (msgtype.equals(IMMessageType.MSG_TYPE_20_30) || msgtype.equals(IMMessageType.MSG_TYPE_20_31)) {
            obtainDataGroup();
        }
    }

    @Override
    public void onReceiveMessage(String sessionid, IMMessageManager.MessageType msgs) {
        
    }

    @Override
    public void onPollMessage(boolean hasOfflineMessage) {
    }


    /**
     * Binds two row kinds: 0 is a letter header and 1 is a doctor. It keeps its own copy of the
     * rows, so the activity can rebuild its list and then hand it over through addData and
     * notifyDataSetChanged.
     */
    private class ContactAdapter extends BaseAdapter {

        /**
         * Shadows the activity's field of the same name; addData copies the activity's rows into
         * this list.
         */
        private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();

        public void addData(ArrayList<PatientItem> items) {
            patientItems.clear();
            patientItems.addAll(items);
        }

        public ContactAdapter() {
        }

        @Override
        public int getCount() {
            return patientItems != null ? patientItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return patientItems != null ? patientItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Values must stay within 0 and 1, because getViewTypeCount reports 2 and ListView
            // indexes its recycled views by type.
            return patientItems.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatientItem patientItem = patientItems.get(position);
            int itemType = patientItem.getItemType();
            IndexViewHolder indexHolder = null;
            DoctorViewHolder doctorHolder = null;
            // ListView only passes back a convertView of the same view type, so the tag read in
            // the else branch holds the matching holder.
            if (convertView == null) {
                switch (itemType) {
                case 0:
                    indexHolder = new IndexViewHolder();
                    convertView = LayoutInflater.from(DoctorContactsActivity.this).inflate(R.layout.patient_main_list_index_item, parent,
                            false);
                    indexHolder.text = (TextView) convertView.findViewById(R.id.patient_main_index_tvName);
                    convertView.setTag(indexHolder);
                    break;
                case 1:
                    doctorHolder = new DoctorViewHolder();
                    convertView = LayoutInflater.from(DoctorContactsActivity.this).inflate(R.layout.doctor_contact_item, parent, false);
                    doctorHolder.image = (AsyncCircleImageView) convertView.findViewById(R.id.doctor_contact_portrait);
                    doctorHolder.text = (TextView) convertView.findViewById(R.id.doctor_item_name);
                    doctorHolder.tvHospital = (TextView) convertView.findViewById(R.id.doctor_item_hospital);
                    doctorHolder.type = (TextView) convertView.findViewById(R.id.doctor_item_infocount);
                    doctorHolder.tvDepartment = (TextView) convertView.findViewById(R.id.doctor_item_department);
                    convertView.setTag(doctorHolder);
                    break;
                }
            } else {
                switch (itemType) {
                case 0:
                    indexHolder = (IndexViewHolder) convertView.getTag();
                    break;
                case 1:
                    doctorHolder = (DoctorViewHolder) convertView.getTag();
                    break;
                }
            }

            switch (itemType) {
            case 0:
                indexHolder.text.setText(patientItem.getFirstPinYinChar());
                break;
            case 1:
                FriendItemEntity item = (FriendItemEntity) patientItem.getData();
                doctorHolder.text.setText(item.getName());
                doctorHolder.tvDepartment.setText(item.getTitle());
                // Hospital and department share one TextView, separated by a tab.
                doctorHolder.tvHospital.setText(item.getHospname()+"\t"+item.getDeptname());
                // A new listener is set on each bind, so a recycled row opens the doctor it now
                // shows and not the one it showed before.
                convertView.setOnClickListener(new ClickListener( item));
                setWebImageViewAvatar(doctorHolder.image, item.getPhoto());
                break;
            }
            return convertView;
        }

        public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String url) {
            // The default portrait stands in until the URL image loads.
            webImageView.loadImageFromURL(url, R.drawable.default_doctor_portrait);
        }

        class DoctorViewHolder {
            TextView text, type;
            TextView tvHospital, tvDepartment;
            AsyncCircleImageView image;
        }

        class IndexViewHolder {
            TextView text;
        }

        /**
         * Opens the doctor detail screen for one contact; its result comes back through
         * onActivityResult, which refreshes this list.
         */
        class ClickListener implements View.OnClickListener{
            FriendItemEntity itemEntity = null;
            public ClickListener( FriendItemEntity itemEntity) {
                super();
                this.itemEntity = itemEntity;
            }
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(DoctorContactsActivity.this, DoctorInfoActivity_.class);
                intent.putExtra("rid", itemEntity.getRid());
                intent.putExtra("name", itemEntity.getName());
                intent.putExtra("photo", itemEntity.getPhoto());
                startActivityForResult(intent, REQ_CODE_DOCTOR_INFO);
            }
        }
    }
      private void hideIndexText() {
          tvAlert.setVisibility(View.GONE);
          // Clears the text as well as hiding it, so no old letter is shown when the indicator
          // appears again.
          tvAlert.setText("");
      }

      private void showIndexText(char s) {
          tvAlert.setVisibility(View.VISIBLE);
          tvAlert.setText(s + "");
      }

      /** 弹出组选择Window */
      private void showGroupSelectedWindow(View v) {
          if (groupItems != null) {
              if (groupPowWindow == null) {
                  groupPowWindow = new GroupPowWindow(this, 10);
                  groupPowWindow.setOnGroupClickListener(this);
                  groupPowWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                      @Override
                      public void onDismiss() {
                          tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_sort_down_arrow, 0);
                      }
                  });
              }
              Map<String, String> groupCountMap = DoctorContactDao.getDoctorCountByGroup(getApplicationContext());
              for (GroupItemEntity groupItemEntity : groupItems) {
                  groupItemEntity.setCount(groupCountMap.get(groupItemEntity.getRid()));
              }
              groupPowWindow.setDataList(groupItems, selectedGroup);
              // Centres the popup under the title. Example: a 400 px popup and a 200 px title give
              // xoff 100, and showing at -100 moves the popup left so both centres line up.
              int xoff = groupPowWindow.getWidth() / 2 - v.getWidth() / 2;
              groupPowWindow.update();
              VdsAgent.showAsDropDown((PopupWindow) groupPowWindow, v, -xoff, 0);
              // The arrow is flipped up when the popup opens; the dismiss listener flips it back.
              tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_sort_up_arrow, 0);
          }
      }

      /** 获取分组数据 */
      private void obtainDataGroup() {
          // Reuses local groups only when the flag is set and more than two groups are stored;
          // otherwise it asks the server for the group list first.
          if (PrefUtils.getBoolean(getBaseContext(), IS_GROUP_LIST_EXIST)){
              groupItems = getPatientDao().groupQueryAll();
              if (groupItems.size() > 2) {//去掉默认的分组
                  obtainDataFromListServer();
              } else {
                  obtainDataFromGroupServer();
              }
          } else {
              obtainDataFromGroupServer();
          }
      }

      private void obtainDataFromGroupServer() {
          Type listType = new TypeToken<List<GroupItemEntity>>() {
          }.getType();
          // The group list is posted with the request tag doctorgrouplistv1 and no parameters; a
          // loading view stays up from onStart to onFinish.
          String url = Config.getServerUrlPrefix() + "app/v1/urgroup";
          httpPost(url, "doctorgrouplistv1", null, listType, new HttpResponseHandler<ResponseParams<List<GroupItemEntity>>>() {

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
              public void onSuccess(String tag, ResponseParams<List<GroupItemEntity>> response) {
                  super.onSuccess(tag, response);
                  // Code "000" counts as success. Server groups are upserted by rid: known rids
                  // are updated and new ones saved. Local groups the server no longer returns are
                  // left in place.
                  if (response != null && response.getCode().equals("000")) {
                      List<GroupItemEntity> responseGroupItems = response.getObj();
                      List<GroupItemEntity> localGroupItems = mDao.groupQueryAll();//数据库中保存的
                      if (responseGroupItems != null && localGroupItems != null) {
                          Map<String, GroupItemEntity> groupItemEntityMap = new HashMap<String, GroupItemEntity>();
                          for (GroupItemEntity groupItemEntity : localGroupItems) {
                              groupItemEntityMap.put(groupItemEntity.getRid(), groupItemEntity);
                          }
                          for (GroupItemEntity groupItemEntity : responseGroupItems) {
                              if (groupItemEntityMap.containsKey(groupItemEntity.getRid())) {
                                  mDao.groupUpdate(groupItemEntity);
                              } else {
                                  mDao.saveGroup(groupItemEntity);
                              }
                          }
                          // Set only when both lists were non-null; the list is still re-read and
                          // shown even when the merge was skipped.
                          PrefUtils.putBoolean(getBaseContext(), IS_GROUP_LIST_EXIST, true);// 插入或更新数据成功
                      }
                      groupItems = getPatientDao().groupQueryAll();
                      obtainDataFromListServer();
                  } else if (response != null) {
                      Toast toast = Toast.makeText(DoctorContactsActivity.this, response.getMsg(), Toast.LENGTH_SHORT);
                      VdsAgent.showToast(toast);
                  }
              }
          });
      }

      /** 获取列表数据 */
      private void obtainDataFromListServer() {
          // Reads friends from the local ORM database only; no request is made here. The full list
          // is used only to check that friend data exists before a group is shown.
          OrmDBHelper helper = OrmDBHelper.getHelper(getApplicationContext());
          doctorItems = helper.getDoctorFriendList();
          if (doctorItems != null) {
              if (selectedGroup == null) {
                  // With no group chosen yet, the first group is the default, so groupItems must
                  // not be empty at this point.
                  selectedGroup = groupItems.get(0);
              } 
              handleGroupSelected(selectedGroup);
          }

          // Set after every call, even when no friend list was found.
          PrefUtils.putBoolean(getBaseContext(), "LOAD_DOCTOR_COMPLETE", true);
      }

      /** 处理选中分组 */
      private void handleGroupSelected(GroupItemEntity group) {
          // Skipped while the PatientDao is closed; the friend query itself goes through
          // OrmDBHelper.
          if (!mDao.isClose()) {
              OrmDBHelper helper = OrmDBHelper.getHelper(getApplicationContext());
              List<FriendItemEntity> friends = helper.getDoctorFriendListByGroupRid(group.getRid());
              tvTitle.setText(group.getGroupname());
              constructDataAndShow(friends);
          }
      }
      
      /**
       * Adds one header per distinct first pinyin character, then sorts headers and doctors
       * together by pinyin. A one-character header sorts before names that start with it, because
       * a prefix compares lower. Example: li, liu and wang give l, li, liu, w, wang.
       */
      private void constructDataAndShow(List<FriendItemEntity> lists) {

          HashSet<String> firstCharSet = new HashSet<String>();
          patientItems.clear();
          for (FriendItemEntity entity : lists) {
              // The HashSet leaves exactly one header per first character, however many doctors
              // share it.
              firstCharSet.add(String.valueOf(entity.getPinYin().charAt(0)));
              PatientItem item = new PatientItem();
              item.setData(entity);
              item.setPinYin(entity.getPinYin());
              item.setFirstPinYinChar(entity.getFirstChar());
              item.setItemType(1);// 1表示记录
              patientItems.add(item);
          }

          // 添加首个拼音字母
          for (String index : firstCharSet) {
              PatientItem item = new PatientItem();
              item.setPinYin(index);
              // Headers for the "~" character are labelled "#"; every other header shows its own
              // character.
              if (index.equalsIgnoreCase("~")) {// “~”显示为“#”
                  item.setFirstPinYinChar("#");
              } else {
                  item.setFirstPinYinChar(index);
              }
              item.setItemType(0);// 0表示Group
              patientItems.add(item);
          }

          // 排序
          Collections.sort(patientItems, new Comparator<PatientItem>() {
              @Override
              public int compare(PatientItem lhs, PatientItem rhs) {
                  int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
                  // Pinyins that differ only in letter case tie in the first comparison; the
                  // case-sensitive compare then puts them in a fixed order.
                  if (res == 0)
                      res = lhs.getPinYin().compareTo(rhs.getPinYin());
                  return res;
              }
          });

          // The adapter copies these rows; the activity's list is kept for onLetterSelected
          // lookups.
          adapter.addData(patientItems);
          adapter.notifyDataSetChanged();
      }



}
