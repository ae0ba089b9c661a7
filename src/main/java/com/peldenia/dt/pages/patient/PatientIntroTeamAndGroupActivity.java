/*
 * Shows a letter-indexed list of patients and lets the user pick one, either to return it to the
 * caller or to refer it to a doctor. The list comes from the server when type is "1", or from the
 * local database by rid when type is "2". Either way the patients end up in the shared patients
 * field and in constructDataAndShow, which adds one header row per first pinyin character, sorts
 * everything and hands a copy to the adapter. A row tap acts according to operate, and any
 * RESULT_OK from a launched search or patient-info screen is passed back up to this screen's
 * caller.
 */
package com.peldenia.dt.pages.patient;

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
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.Patient2Dao;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.SendMessageForPatientEntity;
import com.peldenia.dt.entities.intro.TeamAndGroupPatient;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 *          分组、团队 患者列表获取
 *             选择患者 选择团队患者
 *
 *          type=1  选择团队患者
 *          type=2  选择分组患者
 * */
public class PatientIntroTeamAndGroupActivity extends BaseActionBarActivity implements
		ListViewLetterIndicator.OnLetterSelectListener {
	/**
	 * Values of the OPERATE extra: choose returns the tapped patient as the result, introduce
	 * sends a referral for it.
	 */
	public static final int OPERATE_CHOOSE = 100;
	public static final int OPERATE_INTRODUCE = 101;
	/**
	 * Intent extra keys read in initParam; DOCTOR_USERID is also forwarded to the search and
	 * patient-info screens.
	 */
	public static final String DOCTOR_USERID = "doctoruserid";
	public static final String RID = "rid";
	public static final String OPERATE = "operate";
	public static final String TYPE = "type";
	private ListView listView;
	private ListViewLetterIndicator letterIndicator;
	private TextView tvAlert;
	private static final int REQ_CODE_DOCTOR_INFO = 0x004;
	/**
	 * Patients from whichever load path ran; it stays null until a load finishes and is passed
	 * as-is to the search screen.
	 */
	private List<TeamAndGroupPatient> patients;
	// 100表示选择,101表示介绍
	private int operate;
	private LinearLayout mSearchLL;
	private String type;
	private String rid;
	private String doctoruserid;
	private ProgressDialog progressDialog;
	private Button quitButton;
	private TeamDoctorAdapter adapter;
	/**
	 * The sorted rows (headers and patients) built by constructDataAndShow and scanned by
	 * onLetterSelected; the adapter keeps its own copy.
	 */
	private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();
	private String iscreator;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_doctor_activity, null);
	}

	protected void initParam() {
		super.initParam();
		type = getIntent().getStringExtra(TYPE);
		// With no OPERATE extra the screen behaves as introduce mode.
		operate  = getIntent().getIntExtra(OPERATE, OPERATE_INTRODUCE);
		rid = getIntent().getStringExtra(RID);
		doctoruserid = getIntent().getStringExtra(DOCTOR_USERID);
	}

	protected void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.doctor_team_listView);
		letterIndicator = (ListViewLetterIndicator) findViewById(R.id.doctor_team_liIndicator);
		letterIndicator.setOnLetterSelectListener(this);
		tvAlert = (TextView) findViewById(R.id.doctor_team_tvAlert);
		quitButton = (Button) findViewById(R.id.quit_team);
		mSearchLL = (LinearLayout) findViewById(R.id.ll_search);
		mSearchLL.setVisibility(View.VISIBLE);
		adapter  = new TeamDoctorAdapter();
		listView.setAdapter(adapter);
		quitButton.setVisibility(View.GONE);
		mSearchLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PatientIntroTeamAndGroupActivity.this,
						PatientIntroSearchActivity.class);
				intent.putExtra("type",type);
				intent.putExtra("rid",rid);
				// If the server request has not finished yet, patients is still null and the
				// search screen receives a null list.
				intent.putExtra("patient",(ArrayList<TeamAndGroupPatient>)patients);

				// Introduce mode forwards the target doctor id; choose mode instead passes
				// OPERATE_CHOOSE under the key "opeate".
				if (operate == OPERATE_INTRODUCE){
					intent.putExtra(DOCTOR_USERID,doctoruserid);
				}else if (operate == OPERATE_CHOOSE){
					intent.putExtra("opeate", OPERATE_CHOOSE);
				}
				// Whatever the search screen returns with RESULT_OK is handled in
				// onActivityResult.
				startActivityForResult(intent,52);
			}
		});
		// Any other type value loads nothing, so the list stays empty.
		if ("1".equals(type)){
			setMyActionBarTitle("选择团队患者");
			obtainDataFromListServer();
		}else if ("2".equals(type)){
			// 加载医生的本地患者数据
			setMyActionBarTitle("选择患者");
			loadLocalPatient();
		}

		quitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 加载本地的患者数据
	 */
	private void loadLocalPatient() {
		Patient2Dao patient2Dao = new Patient2Dao(getApplicationContext());
		// Local patients are matched by rid; each converted entry must have a non-empty pinyin,
		// because constructDataAndShow reads its first character.
		List<PatientEntity> patientEntityList = patient2Dao.getPatientListByCode(rid);
		List<TeamAndGroupPatient> teamAndGroupPatients = new ArrayList<TeamAndGroupPatient>();
		for (PatientEntity patientEntity : patientEntityList){
			TeamAndGroupPatient teamAndGroupPatient = TeamAndGroupPatient.parse(patientEntity);
			teamAndGroupPatients.add(teamAndGroupPatient);
		}
		patients = teamAndGroupPatients;
		constructDataAndShow(patients);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts, so a RESULT_OK from either the search screen (52) or the
		// patient-info screen (0) is relayed to this screen's caller, and this screen closes.
		if (resultCode == RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}
	}

	@Override
	public void onLetterSelected(char s) {
		showIndexText(s);
		// Header rows are the only rows with a one-character pinyin, since patient pinyin is at
		// least two characters long. The loop keeps moving the selection to every header whose
		// letter is at or before s, and the list is sorted, so it ends on the nearest header not
		// after s. With headers A, C and F, selecting D stops on C.
		for (int i = 0; i < patientItems.size(); i++) {
			char iChar = patientItems.get(i).getPinYin().charAt(0);
			if (iChar <= s && patientItems.get(i).getPinYin().length()==1) {
				listView.setSelection(i);
			}
		}
	}

	@Override
	public void onLetterCanceled() {
		hideIndexText();
	}

	private void hideIndexText() {
		tvAlert.setVisibility(View.GONE);
		tvAlert.setText("");
	}

	private void showIndexText(char s) {
		tvAlert.setVisibility(View.VISIBLE);
		tvAlert.setText("" + s);
	}

	private void obtainDataFromListServer() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The server picks the team or group list by type and rid.
		paramsMap.put("type",type);
		paramsMap.put("rid",rid);

		httpPost(Config.getServerUrlPrefix() + "app/v1/"
				+ "urgroup", "patientlistbygrouporteam", paramsMap, new TypeToken<ArrayList<TeamAndGroupPatient>>(){}
				.getType(), new HttpResponseHandler<ResponseParams<ArrayList<TeamAndGroupPatient>>>() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
					}

					@Override
					public void onSuccess(ResponseParams<ArrayList<TeamAndGroupPatient>> response) {
						super.onSuccess(response);
						// "000" is the success code; a null response is silently ignored.
						if (response != null && "000".equals(response.getCode())) {
							patients = response.getObj();

							if (patients != null) {
								for (TeamAndGroupPatient mInfo: patients){
									// Names are upper-cased before conversion so the pinyin and
									// first character come out upper-case.
									String pin = PinyinUtil.getInstance().getPingYin(mInfo.getName().toUpperCase());
									// A name that gives no pinyin gets "~~". '~' sorts after 'Z',
									// so these patients fall at the end under a header shown as
									// "#".
									if(pin.length() == 0){
										mInfo.setFirstChar("#");
										mInfo.setPinYin("~~");
									}else {
										mInfo.setFirstChar(String.valueOf(pin.charAt(0)).toUpperCase());
										// A one-letter pinyin is doubled ("A" becomes "AA") so the
										// patient row has length two and can't be taken for the
										// "A" header row; it still sorts after that header.
										if(pin.length() == 1){
											mInfo.setPinYin(pin.toUpperCase()+pin.toUpperCase());
										}else {
											mInfo.setPinYin(pin.toUpperCase());
										}
									}
								}
								constructDataAndShow(patients);
							}
						} else if (response != null) {
							Toast.makeText(PatientIntroTeamAndGroupActivity.this,
									response.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
						Toast.makeText(PatientIntroTeamAndGroupActivity.this,
								"数据获取失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
					}
				});
	}

	private void quitDoctorTeam(final String teamid) {
		// An empty team id does nothing; otherwise the request is sent only after the user
		// confirms in the dialog.
		if (!TextUtils.isEmpty(teamid)){
			showPromptDialog("是否退出该医生团队", "若退出该团队，您将无法继续为该团队提供医疗咨询服务", "退团", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 向服务器反馈退团事件
							HashMap<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("teamid", teamid);

							httpPost(Config.getServerUrlPrefix() + "app/v1/"
											+ "team", "dteamquit", paramsMap,
									new TypeToken<Object>(){}.getType(),
									new HttpResponseHandler<ResponseParams<Object>>() {

										@Override
										public void onStart() {
											super.onStart();
											hidePromptDialog();
											// The progress dialog is created in onStart and
											// dismissed in onFinish, so onFinish depends on
											// onStart having run first.
											progressDialog = ProgressDialog.show(PatientIntroTeamAndGroupActivity.this, "", "退出团队中...", true);
										}

										@Override
										public void onSuccess(ResponseParams<Object> response) {
											super.onSuccess(response);
											if (response != null && "000".equals(response.getCode())) {
												Toast.makeText(PatientIntroTeamAndGroupActivity.this, "退团成功",
														Toast.LENGTH_SHORT).show();
												Intent intent = new Intent();
												// On success the caller gets RESULT_OK with an empty
												// intent and this screen closes.
												setResult(RESULT_OK, intent);
												finish();
											} else if (response != null) {
												Toast.makeText(PatientIntroTeamAndGroupActivity.this,
														response.getMsg(), Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(VolleyError error) {
											super.onFailure(error);
											Toast.makeText(PatientIntroTeamAndGroupActivity.this,
													"退团失败", Toast.LENGTH_SHORT).show();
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
	 * 生成患者条目和首字母索引条目，按拼音排序后显示
	 */
	private void constructDataAndShow(List<TeamAndGroupPatient> lists) {
		// The set removes duplicate first characters, so each character gets a single header row
		// however many patients share it.
		HashSet<String> firstCharSet = new HashSet<String>();
		// Clearing first keeps repeated loads from piling rows on top of the previous ones.
		patientItems.clear();
		for (TeamAndGroupPatient entity : lists){
			firstCharSet.add(String.valueOf(entity.getPinYin().charAt(0)));
			PatientItem item = new PatientItem();
			item.setData(entity);
			item.setPinYin(entity.getPinYin());
			item.setFirstPinYinChar(entity.getFirstChar());
			item.setItemType(1);
			patientItems.add(item);
		}
		for (String index : firstCharSet){
			PatientItem item = new PatientItem();
			item.setPinYin(index);
			// The "~" header that groups nameless patients is displayed as "#".
			if (index.equalsIgnoreCase("~")){
				item.setFirstPinYinChar("#");
			}else {
				item.setFirstPinYinChar(index);
			}
			item.setItemType(0);
			patientItems.add(item);
		}
		Collections.sort(patientItems, new Comparator<PatientItem>() {
			@Override
			public int compare(PatientItem lhs, PatientItem rhs) {
				// A header such as "C" is a prefix of its patients' pinyin, for example "CHEN", so
				// it sorts directly before them. The case-sensitive compare only breaks ties
				// between strings that differ in case alone.
				int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
				if (res == 0){
					res = lhs.getPinYin().compareTo(rhs.getPinYin());
				}
				return res;
			}
		});
		// The adapter copies the list, so later changes to patientItems show only after another
		// addData.
		adapter.addData(patientItems);
		adapter.notifyDataSetChanged();
	}

	private class TeamDoctorAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy, replaced in full by addData; it shadows the activity field of
		 * the same name.
		 */
		private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();
		public void addData(ArrayList<PatientItem> patientItems) {
			this.patientItems.clear();
			this.patientItems.addAll(patientItems);
		}

		public TeamDoctorAdapter() {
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

		public int getItemViewType(int position) {
			// Item types are 0 (header) or 1 (patient), within the count of 2 below. The ListView
			// therefore only recycles a view into a row of the same type, which is what the tag
			// casts in getView depend on.
			return patientItems.get(position).getItemType();
		}
		// ViewType有2个值，用于界面渲染
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PatientItem patientItem = patientItems.get(position);
			int type = patientItem.getItemType();
			DoctorViewHolder doctorHolder = null;
			IndexViewHolder indexHolder = null;
			// 如果convertView为空，则对其进行实例化，如果不为空，则直接调用
			if (convertView == null) {
				// A new view gets the layout and holder for its row type, and the holder is stored
				// in the tag for later reuse.
				switch (type) {
					case 1:
						doctorHolder = new DoctorViewHolder();
						convertView = LayoutInflater.from(PatientIntroTeamAndGroupActivity.this)
								.inflate(R.layout.doctor_contact_item, parent, false);
						doctorHolder.image = (AsyncCircleImageView) convertView
								.findViewById(R.id.doctor_contact_portrait);
						doctorHolder.text = (TextView) convertView
								.findViewById(R.id.doctor_item_name);
						doctorHolder.tvHospital = (TextView) convertView
								.findViewById(R.id.doctor_item_hospital);
						doctorHolder.type = (TextView) convertView
								.findViewById(R.id.doctor_item_infocount);
						doctorHolder.tvDepartment = (TextView) convertView
								.findViewById(R.id.doctor_item_department);
						convertView.setTag(doctorHolder);
						break;
					case 0:
						indexHolder = new IndexViewHolder();
						convertView = LayoutInflater.from(PatientIntroTeamAndGroupActivity.this).inflate(
								R.layout.patient_main_list_index_item, parent, false);
						indexHolder.text = (TextView) convertView
								.findViewById(R.id.patient_main_index_tvName);
						convertView.setTag(indexHolder);
						break;
				}
			} else {
				switch (type) {
					case 1:
						doctorHolder = (DoctorViewHolder) convertView.getTag();
						break;
					case 0:
						indexHolder = (IndexViewHolder) convertView.getTag();
						break;
				}
			}
			// 为view设置数据
			switch (type) {
				case 1:
					final TeamAndGroupPatient item = (TeamAndGroupPatient) patientItem.getData();
						doctorHolder.text.setText(item.getName());
						doctorHolder.tvHospital.setText(item.getRemark());
						String sex;
						// Sex code "1" is shown as 男 and "2" as 女; any other value is shown as it
						// is.
						if (item.getSex().equals("1")){
							sex ="男";
						}else if (item.getSex().equals("2")){
							sex ="女";
						}else {
							sex = item.getSex();
						}
						doctorHolder.tvDepartment.setText(sex+"\t"+item.getAge()+"岁");
						doctorHolder.image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//点击头像查看患者信息
								Intent intent = new Intent(PatientIntroTeamAndGroupActivity.this,PatientInfoActivity_.class);
								// The patient-info screen is opened with request code 0, and a
								// RESULT_OK from it closes this screen too (see onActivityResult).
								intent.putExtra("rid", item.getRid());
								intent.putExtra("name", item.getName());
								intent.putExtra("agentid", item.getAgentid());
								intent.putExtra("isIn", "1");
								intent.putExtra("sex", item.getSex());
								intent.putExtra("doctoruserid", doctoruserid);
								intent.putExtra("age", item.getAge());
								intent.putExtra("photo", item.getPhoto());
								startActivityForResult(intent,0);
							}
						});
					// A fresh listener is set on each bind, because a recycled view may have shown
					// a different patient.
					convertView.setOnClickListener(new ClickListener(item));
					setWebImageViewAvatar(doctorHolder.image, item.getPhoto());
					break;
				case 0:
					indexHolder.text.setText(patientItem.getFirstPinYinChar());
					break;
			}
			return convertView;
		}

		public void setWebImageViewAvatar(AsyncCircleImageView webImageView,String
				avatarAttachmentID) {
			// The photo value is passed as the URL; the default portrait is the fallback image.
			webImageView.loadImageFromURL(avatarAttachmentID, R.drawable.default_list_user_portrait_ic);
		}

		class IndexViewHolder {
			TextView text;
		}

		class DoctorViewHolder {
			private AsyncCircleImageView image;
			private TextView text;
			private TextView tvHospital;
			private TextView tvDepartment;
			private TextView type;
		}

		class ClickListener implements View.OnClickListener {
			private TeamAndGroupPatient itemEntity = null;

			public ClickListener(TeamAndGroupPatient entity) {
				itemEntity = entity;
			}

			@Override
			public void onClick(View v){
				// Introduce mode asks for confirmation first, then sends a referral of this
				// patient to doctoruserid.
				if ((OPERATE_INTRODUCE) == operate) {
					showPromptDialog("介绍患者", "是否介绍'" + itemEntity.getName() + "'患者给该医生？", "要介绍", "点错了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hidePromptDialog();
							SendMessageForPatientEntity item = new SendMessageForPatientEntity();
							item.setRid(itemEntity.getRid());
							item.setAgentid(itemEntity.getAgentid());
							item.setDestdoctoruserid(doctoruserid);
							obtainDataFromDreferralPatientToDoctor(item);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hidePromptDialog();
						}
					});
				} else if ((OPERATE_CHOOSE) == operate) {
					// The launching intent is reused, so the result carries the original extras
					// plus the chosen patient's rid, name and agent id.
					Intent intent= getIntent();
					intent.putExtra("patientRid",itemEntity.getRid());
					intent.putExtra("patientName",itemEntity.getName());
					intent.putExtra("patientAgentId",itemEntity.getAgentid());
					PatientIntroTeamAndGroupActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		/**
		 * 转介患者
		 * */
		private void obtainDataFromDreferralPatientToDoctor(SendMessageForPatientEntity params) {

			// The referral entity is posted to the server. On "000" a toast is shown and the
			// screen closes without setting a result; otherwise the server message is shown and
			// the screen stays open.
			httpPost(Config.getServerUrlPrefix() + "app/v1/" + "urela", "dreferralpatienttodoctor", params, Object.class,
					new HttpResponseHandler<ResponseParams<Object>>() {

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
						public void onSuccess(String message, ResponseParams<Object> response) {
							super.onSuccess(message, response);

							if ("000".equals(response.getCode())) {
								if ("000".equals(response.getCode())) {

									showToast("转介成功！", Toast.LENGTH_SHORT);
									finish();
								} else {
									showToast(response.getMsg(), Toast.LENGTH_SHORT);
									finish();
								}
							} else {
								showToast(response.getMsg(), Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}
}
