/*
 * Lets a doctor pick another doctor to introduce to a patient, listing candidates alphabetically
 * by pinyin with letter header rows and a side letter index. The intent extra "type" picks the
 * source: "1" fetches the group or team list from the server, and "2" reads friends of a local
 * group through PatientDao. Either path ends in constructDataAndShow, which rebuilds patientItems
 * and gives the adapter a copy. Tapping a doctor row asks for confirmation and posts a referral;
 * on success an IMCardEntity for that doctor is returned as this activity's result. The search
 * screen gets the same extras plus the loaded doctors, and its OK result is passed straight back
 * to this activity's caller.
 */
package com.peldenia.dt.pages.doctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.torbevio.im.entity.IMCardEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.intro.TeamAndGroupDoctor;
import com.peldenia.dt.entities.req.GetSpecialtyReqResultEntity;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DoctorIntroTeamAndGroupActivity extends BaseActionBarActivity implements
    ListViewLetterIndicator.OnLetterSelectListener {

  /**
   * Intent extra keys read in initParam; all but PATIENT_ID are also forwarded to the search
   * screen.
   */
  public static final String PATIENT_ID = "patient_id";
  public static final String DOCTOR_USERID = "doctoruserid";
  public static final String AGENT_ID = "patientAgentId";
  public static final String RID = "rid";
  public static final String TYPE = "type";
  /**
   * Request code for the search screen; onActivityResult acts only on this code with RESULT_OK.
   */
  public static final int REQ_CODE_SEARCH = 52;

  private LinearLayout mSearchLL;
  private String type;
  private String rid;
  private String patientId;
  private String doctoruserid;
  private String patientAgentId;

  /**
   * Created only for type "2"; it stays null when the list comes from the server.
   */
  private PatientDao mDao;

  /**
   * Flat list of header rows (item type 0) and doctor rows (item type 1) in display order.
   * onLetterSelected scans it by position, and those positions match the adapter's copy because
   * constructDataAndShow fills both in the same call.
   */
  private ArrayList<PatientItem> patientItems = new ArrayList<>();
  private ListView listView;
  private ListViewLetterIndicator letterIndicator;
  /**
   * Raw doctor list from the current source. It stays null until a load returns data, and it is
   * passed as the "doctor" extra to the search screen.
   */
  private ArrayList<TeamAndGroupDoctor> doctors;
  private TextView tvAlert;
  private Button quitButton;
  private String iscreator;
  private ProgressDialog progressDialog;
  private static final int REQ_CODE_DOCTOR_INFO= 0x4;//医生详情
  @Override
  protected View setMyContentView() {
    return getLayoutInflater().inflate(R.layout.team_doctor_activity, null);
  }

  @Override
  protected void initParam() {
    super.initParam();

    // initView compares type only with "1" and "2"; any other value leaves the list empty.
    type= getIntent().getStringExtra(TYPE);
    rid=getIntent().getStringExtra(RID);
    patientId=getIntent().getStringExtra(PATIENT_ID);
    doctoruserid=getIntent().getStringExtra(DOCTOR_USERID);
    patientAgentId=getIntent().getStringExtra(AGENT_ID);


  }

  private TeamDoctorAdapter adapter;
  @Override
  protected void initView() {
    super.initView();
    listView= (ListView) findViewById(R.id.doctor_team_listView);
    letterIndicator= (ListViewLetterIndicator) findViewById(R.id.doctor_team_liIndicator);
    letterIndicator.setOnLetterSelectListener(this);
    tvAlert  = (TextView) findViewById(R.id.doctor_team_tvAlert);
    quitButton= (Button) findViewById(R.id.quit_team);
    mSearchLL= (LinearLayout) findViewById(R.id.ll_search);
    mSearchLL.setVisibility(View.VISIBLE);
    mSearchLL.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(DoctorIntroTeamAndGroupActivity.this, DoctorIntroSearchActivity.class);
        // The search screen gets the same context as this one, so it can finish the pick itself.
        intent.putExtra(TYPE,type);
        intent.putExtra(RID,rid);
        intent.putExtra(AGENT_ID, patientAgentId);
        intent.putExtra(DOCTOR_USERID, doctoruserid);
        intent.putExtra("doctor",doctors);

        startActivityForResult(intent,REQ_CODE_SEARCH);
      }
    });
    adapter= new TeamDoctorAdapter();
    listView.setAdapter(adapter);
    quitButton.setVisibility(View.GONE);
    // Type "1" loads asynchronously from the server, while type "2" reads the local table
    // synchronously before initView returns.
    if ("1".equals(type)){
      setMyActionBarTitle("选择团队医生");
      obtainDataFromListServer();
    }else if("2".equals(type)){
      setMyActionBarTitle("选择医生好友");
      mDao = new PatientDao(this, "2");
      loadLocalData();
    }
    quitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a confirmed result from the search screen is handled. Its data becomes this activity's
    // result so the caller receives the pick made there, and this screen closes; a cancelled
    // search leaves this screen open.
    if (resultCode == RESULT_OK) {
      if (requestCode == REQ_CODE_SEARCH) {
        setResult(RESULT_OK, data);
        finish();
      }
    }

  }

  private void loadLocalData() {
    // Only friends of group "2" under the current rid are read. A null or empty result leaves
    // doctors null and the list blank.
    List<FriendShowItemEntity> friends = mDao.patientQueryAllByGroup("2",rid);
    if (friends != null && friends.size() > 0){
      ArrayList<TeamAndGroupDoctor> friendsList = new ArrayList<>();
      for (FriendShowItemEntity item : friends) {
        TeamAndGroupDoctor teamAndGroupDoctor = new TeamAndGroupDoctor();
        teamAndGroupDoctor.setRid(item.getRid());
        teamAndGroupDoctor.setDoctoruserid(item.getDoctoruserid());
        teamAndGroupDoctor.setName(item.getName());
        teamAndGroupDoctor.setPhoto(item.getPhoto());
        teamAndGroupDoctor.setHospname(item.getHospname());
        teamAndGroupDoctor.setDeptname(item.getDeptname());
        // Pinyin and first letter are taken as stored, unlike the server path, which computes them
        // from the name.
        teamAndGroupDoctor.setPinYin(item.getPinYin());
        teamAndGroupDoctor.setFirstChar(item.getFirstChar());
        teamAndGroupDoctor.setTitle("");
        friendsList.add(teamAndGroupDoctor);
      }
      doctors = friendsList;
      constructDataAndShow(doctors);
    }
  }

  @Override
  public void onLetterSelected(char s) {
    showIndexText(s);
    for(int i = 0; i < patientItems.size(); i++){
      char iChar = patientItems.get(i).getPinYin().charAt(0);
      if(iChar <= s && patientItems.get(i).getPinYin().length() == 1){
        listView.setSelection(i);
      }
    }
  }

  @Override
  public void onLetterCanceled() {
    hideIndexText();
  }

  /**
   * Clears the letter overlay when the finger leaves the index.
   */
  private void hideIndexText() {
    tvAlert.setVisibility(View.GONE);
    tvAlert.setText("");
  }

  private void showIndexText(char s) {
    tvAlert.setVisibility(View.VISIBLE);
    tvAlert.setText(s + "");
  }

  /**
   * 从服务器取数据
   */
  private void obtainDataFromListServer() {
    // The server list is requested with the same type and rid this screen received.
    HashMap<String, String> params = new HashMap<>();
    params.put(TYPE,type);
    params.put(RID,rid);
    Type listType = new TypeToken<ArrayList<TeamAndGroupDoctor>>() {
    }.getType();
    httpPost(Config.getServerUrlPrefix() + "app/v1/urgroup", "doctorlistbygrouporteam", params, listType, new HttpResponseHandler<ResponseParams<ArrayList<TeamAndGroupDoctor>>>() {
      @Override
      public void onStart() {
        super.onStart();
        showLoadingView();
      }

      @Override
      public void onSuccess(ResponseParams<ArrayList<TeamAndGroupDoctor>> data) {
        super.onSuccess(data);
        // Code "000" marks success. Any other code shows the server's message, and a null response
        // shows a generic failure text.
        if (data != null && "000".equals(data.getCode())) {
          doctors = data.getObj();
          // A null list leaves the rows already shown in place.
          if (doctors != null) {
            for (TeamAndGroupDoctor item : doctors) {
              // Pinyin is normalized for sorting and the letter index. An empty pinyin becomes
              // "~~" under header "#" and sorts after every letter. A one-letter pinyin is
              // doubled, so "A" becomes "AA" and stays longer than the one-character header rows
              // that onLetterSelected looks for.
              String pingYin = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
              if (pingYin.length() == 0) {
                item.setFirstChar("#");
                item.setPinYin("~~");
              } else {
                item.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
                if (pingYin.length() == 1) {
                  item.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
                } else {
                  item.setPinYin(pingYin.toUpperCase());
                }
              }
            }
            constructDataAndShow(doctors);
          }
        } else {
          Toast.makeText(DoctorIntroTeamAndGroupActivity.this, data != null ? data.getMsg() : "数据获取失败", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(VolleyError error) {
        super.onFailure(error);
        Toast.makeText(DoctorIntroTeamAndGroupActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onFinish() {
        super.onFinish();
        hideLoadingView();
      }
    });
  }
  /**
   * Runs only when teamid is non-empty. After confirmation it posts teamid to the team endpoint;
   * on code "000" it returns RESULT_OK with an empty intent and closes, and any other code shows
   * the server message.
   */
  private void quitDoctorTeam(final String teamid) {
    if (!TextUtils.isEmpty(teamid)) {
      showPromptDialog("是否退出该医生团队", "若退出该团队，您将无法继续为该团队提供医疗咨询服务", "退团", "取消", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final HashMap<String, String> newMap = new HashMap<>();
          newMap.put("teamid",teamid);
          String url = Config.getServerUrlPrefix() + "app/v1/team";
          String tag = "dteamquit";
          Type type = new TypeToken<Object>() {
          }.getType();
          httpPost(url, tag, newMap, type, new HttpResponseHandler<ResponseParams<Object>>() {
            @Override
            public void onStart() {
              super.onStart();
              // The prompt closes as the request starts, and the progress dialog stored here is
              // the one onFinish dismisses.
              hidePromptDialog();
              progressDialog = ProgressDialog.show(DoctorIntroTeamAndGroupActivity.this, "", "退出团队中...", true);
            }

            @Override
            public void onSuccess(ResponseParams<Object> data) {
              super.onSuccess(data);

              if (data != null && "000".equals(data.getCode())) {

                Toast.makeText(DoctorIntroTeamAndGroupActivity.this, "退团成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
              } else if (data != null) {
                Toast.makeText(DoctorIntroTeamAndGroupActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(VolleyError error) {
              super.onFailure(error);
              Toast.makeText(DoctorIntroTeamAndGroupActivity.this, "退团失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
              super.onFinish();
              progressDialog.dismiss();
            }
          });

        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              hidePromptDialog();
        }
      });

    }
  }
  /**
   * Each doctor must have a non-empty pinyin, because its first character becomes the header key.
   * One header row per distinct first character is added through the set, and then all rows are
   * sorted together. Header "A" sorts before "AB" because a prefix compares smaller, so each
   * header lands just above its own doctors.
   */
  private void constructDataAndShow(List<TeamAndGroupDoctor> lists){
    HashSet<String> firstCharSet = new HashSet<>();
    // Clearing first makes each call replace the previous rows instead of appending to them.
    patientItems.clear();
    for (TeamAndGroupDoctor  itemEntity : lists) {
      firstCharSet.add(String.valueOf(itemEntity.getPinYin().charAt(0)));
      PatientItem item = new PatientItem();
      item.setData(itemEntity);
      item.setPinYin(itemEntity.getPinYin());
      item.setFirstPinYinChar(itemEntity.getFirstChar());
      item.setItemType(1);
      patientItems.add(item);
    }
    for (String index : firstCharSet) {
      PatientItem item = new PatientItem();
      item.setPinYin(index);
      // The "~" key comes from the empty-pinyin placeholder "~~" and is displayed as "#".
      if(index.equalsIgnoreCase("~")){
        item.setFirstPinYinChar("#");
      }else{
        item.setFirstPinYinChar(index);
      }
      item.setItemType(0);
      patientItems.add(item);
    }
    Collections.sort(patientItems, new Comparator<PatientItem>() {
      @Override
      public int compare(PatientItem lhs, PatientItem rhs) {
        // Case-insensitive order keeps same-letter headers and doctors together regardless of
        // case. '~' comes after 'z' in character order, so the "#" group ends up last.
        int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
        if (res == 0) {
          // If strings are equal ignoring case, use normal comparison
          res = lhs.getPinYin().compareTo(rhs.getPinYin());
        }
        return res;
      }
    });
    // The adapter keeps its own copy, so later changes to patientItems appear only after another
    // addData call.
    adapter.addData(patientItems);
    adapter.notifyDataSetChanged();

  }

  /**
   * Binds two row types: 0 is a letter header and 1 is a doctor. Because getViewTypeCount returns
   * 2 and getItemViewType returns the row's type, ListView only hands back a convertView of the
   * same type, so the tag cast in getView matches the holder class.
   */
  private class TeamDoctorAdapter extends BaseAdapter {
    private ArrayList<PatientItem> patientItems = new ArrayList<>();

    public TeamDoctorAdapter(){
    }

    /**
     * Replaces the adapter's rows with a copy of the given list instead of appending to them.
     */
    public void addData(ArrayList<PatientItem> items){
      this.patientItems.clear();
      this.patientItems.addAll(items);
    }
    @Override
    public int getCount() {
      return patientItems == null ? 0 : patientItems.size();
    }

    @Override
    public Object getItem(int position) {
      return patientItems == null ? null : patientItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getItemViewType(int position) {
      return  patientItems.get(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PatientItem patientItem = patientItems.get(position);
      int itemType = patientItem.getItemType();
      DoctorViewHolder doctorHolder = null;
      IndexViewHolder indexHolder = null;
      // A new view inflates the layout for the row's type and stores its holder as the tag; a
      // recycled view reuses that tag.
      if (convertView == null) {
        switch (itemType) {
          case 0:
            indexHolder = new IndexViewHolder();
            convertView =
                LayoutInflater.from(DoctorIntroTeamAndGroupActivity.this).inflate(R.layout.patient_main_list_index_item, parent, false);
            indexHolder.text = (TextView) convertView.findViewById(R.id.patient_main_index_tvName);
            convertView.setTag(indexHolder);
            break;
          case 1:
            doctorHolder = new DoctorViewHolder();
            convertView =
                LayoutInflater.from(DoctorIntroTeamAndGroupActivity.this).inflate(R.layout.doctor_contact_item, parent, false);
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
          final TeamAndGroupDoctor item = (TeamAndGroupDoctor) patientItem.getData();
          doctorHolder.text.setText(item.getName());
          doctorHolder.tvHospital.setText(item.getHospname());
          doctorHolder.tvDepartment.setText(item.getDeptname());
          // Listeners are set again on every bind, so a recycled row acts on the doctor it now
          // shows rather than on an earlier one.
          convertView.setOnClickListener(new ClickListener(item));
          // The portrait opens the doctor's profile without waiting for a result, separate from
          // the row click that starts the referral.
          doctorHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(DoctorIntroTeamAndGroupActivity.this,  DoctorInfoActivity_.class);
              intent.putExtra("rid", item.getRid());
              intent.putExtra("name", item.getName());
              intent.putExtra("doctorUserId", item.getDoctoruserid());
              intent.putExtra("photo", item.getPhoto());
              startActivity(intent);
            }
          });
          setWebImageViewAvatar(doctorHolder.image, item.getPhoto());
          break;
      }
      return convertView;
    }
    /**
     * Rows with iscurrentuser "1" are the signed-in doctor and only show a toast. Any other doctor
     * gets a confirmation prompt, and confirming sends the referral with this screen's patientId
     * and patientAgentId.
     */
    class ClickListener implements View.OnClickListener {
      TeamAndGroupDoctor itemEntity = null;

      public ClickListener(TeamAndGroupDoctor itemEntity) {
        this.itemEntity = itemEntity;
      }

      @Override
      public void onClick(View v) {
        if (itemEntity != null && "1".equals(itemEntity.getIscurrentuser())) {
          showToast("用户自己", Toast.LENGTH_SHORT);
        } else {
          showPromptDialog("介绍医生", "是否介绍'" + itemEntity.getName() + "'医生给该患者？", "要介绍",
              "点错了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  hidePromptDialog();
                  // patientId is passed as the referral's rid.
                  obtainDataFromDreferralDoctorToPatient(patientId,
                      patientAgentId, itemEntity.getDoctoruserid(), itemEntity);
                }
              }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  hidePromptDialog();
                }
              });
        }
      }
    }
    /**
     * Loads the portrait from the given URL and passes the default portrait drawable to the
     * loader.
     */
    public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
      webImageView.loadImageFromURL(avatarUrl, R.drawable.default_list_user_portrait_ic);
    }

    /**
     * 团队介绍
     */
    private void obtainDataFromDreferralDoctorToPatient(String rid, String agenid, String doctorId, final TeamAndGroupDoctor doctor) {
      // The request carries the patient id as rid, the agent id, and the chosen doctor's user id
      // as the destination.
      SendMessageForPatientEntity rEntity = new SendMessageForPatientEntity();
      rEntity.setRid(rid);
      rEntity.setAgentid(agenid);
      rEntity.setDestdoctoruserid(doctorId);
      Type typeEntity = new TypeToken<GetSpecialtyReqResultEntity>() {}.getType();
      DoctorIntroTeamAndGroupActivity.this.httpPost(Config.getServerUrlPrefix() + "/app/v1/urela", "dreferralpatienttodoctor",
         rEntity, typeEntity, new HttpResponseHandler<ResponseParams<GetSpecialtyReqResultEntity>>() {
      @Override
      public void onStart() {
        super.onStart();
        DoctorIntroTeamAndGroupActivity.this.showLoadingView();
      }

       @Override
       public void onFinish() {
         super.onFinish();
         DoctorIntroTeamAndGroupActivity.this.hideLoadingView();
       }

       @Override public void onSuccess(String code, ResponseParams<GetSpecialtyReqResultEntity> data) {
         super.onSuccess(code, data);
         // On code "000" the result intent is the one that launched this screen, so its original
         // extras go back to the caller. A "doctor" card built from the chosen doctor is added,
         // with type 1 and an empty title when the doctor has none.
         if (data.getCode().equals("000")){
           DoctorIntroTeamAndGroupActivity.this.showToast("已发送信息给患者！", Toast.LENGTH_SHORT);
            Intent  intent=DoctorIntroTeamAndGroupActivity.this.getIntent();
           IMCardEntity cardEntity = new IMCardEntity();
           cardEntity.setUrl(doctor.getPhoto());
           cardEntity.setRid(doctor.getRid());
           cardEntity.setDept(doctor.getDeptname());
           cardEntity.setHospital(doctor.getHospname());
           cardEntity.setName(doctor.getName());
           cardEntity.setType(1);
           cardEntity.setId(doctor.getDoctoruserid());
           cardEntity.setTitle(TextUtils.isEmpty(doctor.getTitle()) ? "" : doctor.getTitle());
           intent.putExtra("doctor",cardEntity);
           DoctorIntroTeamAndGroupActivity.this.setResult(RESULT_OK,intent);
           DoctorIntroTeamAndGroupActivity.this.finish();
         }else {
           // Any other code shows the server's message and keeps this screen open.
           DoctorIntroTeamAndGroupActivity.this.showToast(data.getMsg(),Toast.LENGTH_SHORT);
         }
       }

       @Override
       public void onFailure(VolleyError error) {
         super.onFailure(error);
         // A network failure only shows a toast, leaving the list open for another try.
         DoctorIntroTeamAndGroupActivity.this.showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
       }
     });
    }

    /***
     * 분류
     */
    class IndexViewHolder {
      /**
       * Shows the header letter, or "#" for the placeholder group.
       */
      TextView text;
    }
    class DoctorViewHolder {
      /**
       * Holds the portrait, name, hospital and department views that getView fills for a doctor
       * row.
       */
      AsyncCircleImageView image;
      TextView text, type,tvHospital,tvDepartment;
    }
  }
}
