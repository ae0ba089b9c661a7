/*
 * Shows the doctors of one team as a list grouped under letter headers, and lets the user quit the
 * team or, as its creator, dissolve it. The team arrives as a serialized extra that initParam
 * reads; initView relies on the team, teamid and iscreator it sets. initView builds the list and
 * requests the members, and the response handler gives each name an uppercase pinyin key.
 * constructDataAndShow mixes one header row per distinct first key character with the doctor rows,
 * sorts them and hands a copy to the adapter; the activity keeps the same ordered list, so the
 * letter indicator can map a letter to a row index. Quitting and dissolving both confirm through a
 * prompt dialog and finish with RESULT_OK on success.
 */
package com.peldenia.dt.pages.team;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.TeamDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.PatientItem;
import com.peldenia.dt.entities.TeamDoctorEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.doctor.DoctorInfoActivity_;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.ListViewLetterIndicator;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the letter indicator callbacks, so touching a letter scrolls the list to a header row
 * and shows that letter in an alert view.
 */
public class TeamDoctorActivity extends BaseActionBarActivity implements ListViewLetterIndicator.OnLetterSelectListener{
	private Button quitButton;
	private String teamid;
	private TeamItem team;
	private String iscreator;
	/**
	 * Request code used when a doctor row opens the detail screen.
	 */
	private static final int REQ_CODE_DOCTOR_INFO = 0x04;

	/**
	 * Intent extra key under which callers put the TeamItem that initParam reads.
	 */
	public final static String TEAM = "team";

	private ListViewLetterIndicator letterIndicator;
	private ListView listView;
	private TeamDoctorAdapter adapter = null;
	/**
	 * Members as last returned by the server, after pinyin keys have been assigned.
	 */
	private List<TeamDoctorEntity> teamItems;
	private ProgressDialog progressDialog;
	private TextView tvAlert;
	/**
	 * Header and doctor rows in display order. The adapter holds a copy in the same order, so an
	 * index here is also a list position.
	 */
	private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_doctor_activity, null);
	}

	@Override
	protected void initParam() {
		super.initParam();
		// A missing extra leaves team, teamid and iscreator null. initView then neither loads
		// members nor shows the invite button.
		team = (TeamItem) getIntent().getSerializableExtra(TEAM);
		if (team != null) {
			teamid = team.getRid();
			iscreator=team.getIscreator();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("团队中的医生");
		// Only a creator (iscreator "1") gets the right-hand button that opens the invite screen.
		if(team!=null&&!TextUtils.isEmpty(team.iscreator)&&team.iscreator.equals("1")){
			setMyImageViewRight(R.drawable.add_patient_btn);
		}
		listView = (ListView) findViewById(R.id.doctor_team_listView);
		letterIndicator = (ListViewLetterIndicator) findViewById(R.id.doctor_team_liIndicator);
		letterIndicator.setOnLetterSelectListener(this);
		tvAlert = (TextView) findViewById(R.id.doctor_team_tvAlert);
		adapter = new TeamDoctorAdapter();
		listView.setAdapter(adapter);
		quitButton = (Button) findViewById(R.id.quit_team);
		// One button quits the team for members and dissolves it for the creator; the click
		// handler below branches on the same test.
		if ("1".equals(iscreator)) {
			quitButton.setText("解散团队");
		}
		if (!TextUtils.isEmpty(teamid)) {
			obtainDataFromListServer(teamid);
		}
		quitButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

			   if ("1".equals(iscreator)) {
				   dissolutionDoctorTeam(teamid);
			   } else {
				   quitDoctorTeam(teamid);
			   }
           }
       });
	}

	@Override
	public void clickMyRightView() {
		super.clickMyRightView();
		// Passes both the team id and the whole team item to the invite screen.
		Intent intent = new Intent(this, InviteGroupsActivity.class);
		intent.putExtra("arg_team_id", teamid);
		intent.putExtra("team_item", team);
		startActivity(intent);
	}


	@Override
	public void onLetterSelected(char s) {
		showIndexText(s);
		// Header rows are the only rows whose key has length one, because doctor keys are padded
		// to at least two characters. The loop does not stop at the first match, so the list ends
		// on the last header whose letter is at or below s. With headers A, C, F and s = 'D', A
		// and then C match, leaving C selected. If no header qualifies, the position is left as it
		// was. The '~' header of entries without pinyin sits above every uppercase letter.
		for (int i = 0; i < patientItems.size(); i++) {
			char iChar = patientItems.get(i).getPinYin().charAt(0);
			if (iChar <= s && patientItems.get(i).getPinYin().length() == 1) {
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
		tvAlert.setText(s + "");
	}
	//医生团队
	private void obtainDataFromListServer(String teamid) {
		// Posts teamid to the team endpoint with dteammembers as the second argument; the quit
		// request below uses the same endpoint with dteamquit.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamid);
		String url = Config.getServerUrlPrefix() + "app/v1/team";
		// A TypeToken subclass keeps the generic List<TeamDoctorEntity> type, which a plain class
		// literal would lose to erasure, so the response can be parsed into entities.
		Type type = new TypeToken<List<TeamDoctorEntity>>() {}.getType();
		httpPost(url, "dteammembers", params, type, new HttpResponseHandler<ResponseParams<List<TeamDoctorEntity>>>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingView();
			}

			@Override
			public void onSuccess(ResponseParams<List<TeamDoctorEntity>> response) {
				super.onSuccess(response);

				// Only code "000" counts as success. Any other code shows the server's message and
				// leaves the current list unchanged.
				if (response != null && "000".equals(response.getCode())) {
					teamItems = response.getObj();
					if (teamItems != null) {
						for (TeamDoctorEntity item : teamItems) {
							// The name is uppercased before conversion and the result is
							// uppercased again, so keys compare by letter alone.
							String pingYin = PinyinUtil.getInstance().getPingYin(item.getName().toUpperCase());
							// An empty pinyin result gets header "#" and key "~~". '~' sorts above
							// every letter in case-insensitive order, so these rows go to the end.
							if (pingYin.length() == 0) {
								item.setFirstChar("#");
								item.setPinYin("~~");
							} else {
								item.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
								// A one-letter pinyin is doubled, e.g. "A" becomes "AA". A doctor
								// key then never has length one and still sorts after its own "A"
								// header.
								if (pingYin.length() == 1) {
									item.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
								} else {
									item.setPinYin(pingYin.toUpperCase());
								}
							}
						}
						constructDataAndShow(teamItems);
					}
				} else if (response != null) {
					Toast.makeText(TeamDoctorActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				Toast.makeText(TeamDoctorActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the loading view that onStart showed.
				hideLoadingView();
			}
		});
	}

	//解散组团
	private void dissolutionDoctorTeam(final String teamid){
		// An empty id does nothing, not even show the prompt.
		if(!TextUtils.isEmpty(teamid)){
			showPromptDialog("提示", "您确认需要解散团队么？", "确认解散", "暂不解散", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showLoadingView();
				// The delete call runs on the io scheduler and its result arrives on the main
				// thread, where views and finish() may be touched.
				Subscription subscription= TeamDao.deletedoctorteam(teamid)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new ResonseObserver<EmptyEntity>() {
							// The loading view is already hidden in onNext or onError, so
							// completion has no work left to do.
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								hideLoadingView();
								ToastUtils.makeTextOnceShow(TeamDoctorActivity.this,"解散团队失败");
							}

							@Override
							public void onNext(EmptyEntity emptyEntity) {
								hideLoadingView();
								Intent intent = new Intent();
								// Sets RESULT_OK for the starting activity before this screen
								// closes.
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					addSubscription(subscription);
				}
			},new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					hidePromptDialog();
				}
			});
		}
	}
    //退出组团
	private void quitDoctorTeam(final String teamid) {
		// An empty id does nothing, not even show the prompt.
		if (!TextUtils.isEmpty(teamid)) {
			showPromptDialog("是否退出该医生团队", "若退出该团队，您将无法继续为该团队提供医疗咨询服务", "退团", "取消",new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("teamid", teamid);
					String url = Config.getServerUrlPrefix() + "app/v1/team";
					// The body is parsed as a plain Object because only the code and message are
					// read.
					Type type = new TypeToken<Object>() {
					}.getType();
					httpPost(url, "dteamquit", params, type, new HttpResponseHandler<ResponseParams<Object>>() {
						@Override
						public void onStart() {
							super.onStart();
							hidePromptDialog();
							// The prompt closes only once the request starts. The progress dialog
							// is kept in a field so that onFinish can dismiss it.
							progressDialog = ProgressDialog.show(TeamDoctorActivity.this, "", "退出团队中...", true);
						}

						@Override
						public void onSuccess(ResponseParams<Object> response) {
							super.onSuccess(response);
							if (response != null && "000".equals(response.getCode())) {
								Toast.makeText(TeamDoctorActivity.this, "退团成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else if (response != null) {
								Toast.makeText(TeamDoctorActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							super.onFailure(error);
							Toast.makeText(TeamDoctorActivity.this, "退团失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Dismisses the dialog that onStart created for this request.
							progressDialog.dismiss();
						}
					});
				}
			},new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePromptDialog();
				}
			});
		}
	}

	/**
	 * Builds one row per doctor (type 1) and one header row (type 0) per distinct first key
	 * character; the HashSet drops duplicate characters. Case-insensitive sorting puts a
	 * one-character header before the longer keys it prefixes, e.g. "C" < "CHEN" < "CUI".
	 */
	private void constructDataAndShow(List<TeamDoctorEntity> lists) {
		HashSet<String> firstCharSet = new HashSet<String>();
		patientItems.clear();
		for (TeamDoctorEntity entity : lists) {
			// Takes the first character of the padded key, so the "~~" group gets header key "~",
			// which is displayed as "#" below.
			firstCharSet.add(String.valueOf(entity.getPinYin().charAt(0)));
			PatientItem item = new PatientItem();
			item.setData(entity);
			item.setPinYin(entity.getPinYin());
			item.setFirstPinYinChar(entity.getFirstChar());
			item.setItemType(1);
			patientItems.add(item);
		}

		Iterator<String> iterator = firstCharSet.iterator();
		while (iterator.hasNext()) {
			String index = iterator.next();
			PatientItem item = new PatientItem();
			item.setPinYin(index);
			if (index.equalsIgnoreCase("~")) {
				item.setFirstPinYinChar("#");
			} else {
				item.setFirstPinYinChar(index);
			}

			item.setItemType(0);
			patientItems.add(item);
		}

		Collections.sort(patientItems, new Comparator<PatientItem>() {
			@Override
			public int compare(PatientItem lhs, PatientItem rhs) {
				// Equal keys under case-insensitive order fall back to case-sensitive compareTo.
				// Since keys are already uppercase, true ties keep their input order because
				// Collections.sort is stable.
				int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getPinYin(), rhs.getPinYin());
				if (res == 0) {
					// if the same, use default compareTo method
					res = lhs.getPinYin().compareTo(rhs.getPinYin());
				}
				return res;
			}

		});

		// The adapter copies the list, so later changes to patientItems reach the screen only
		// through another addData call.
		adapter.addData(patientItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Renders header rows as a single letter and doctor rows with portrait, name, department and
	 * hospital, picking the layout from each item's type.
	 */
	private class TeamDoctorAdapter extends BaseAdapter{
		public TeamDoctorAdapter() {

		}

		/**
		 * The adapter's own list, separate from the activity's field of the same name, which it
		 * shadows inside this class.
		 */
		private ArrayList<PatientItem> patientItems = new ArrayList<PatientItem>();

		public void addData(ArrayList<PatientItem> items) {
			patientItems.clear();
			patientItems.addAll(items);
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
			// Item types 0 and 1 stay within getViewTypeCount. ListView then only recycles a view
			// into a row of the same kind, which keeps the tag casts in getView valid.
			return patientItems.get(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			IndexViewHolder indexHolder = null;
			DoctorViewHolder doctorHolder = null;

			PatientItem patientItem = patientItems.get(position);

			// 0 = letter header row, 1 = doctor row
			int itemType = patientItem.getItemType();
			// A new view is inflated for the row's type and its holder stored as the tag. A
			// recycled view already carries the holder for that type.
			if (convertView == null) {
				switch (itemType) {
					case 0:
						indexHolder = new IndexViewHolder();
						convertView = LayoutInflater.from(TeamDoctorActivity.this).inflate(R.layout.patient_main_list_index_item, parent, false);
						indexHolder.text = (TextView) convertView.findViewById(R.id.patient_main_index_tvName);
						convertView.setTag(indexHolder);
						break;

					case 1:
						doctorHolder = new DoctorViewHolder();
						convertView = LayoutInflater.from(TeamDoctorActivity.this).inflate(R.layout.doctor_contact_item, parent, false);
						doctorHolder.image = (AsyncCircleImageView) convertView.findViewById(R.id.doctor_contact_portrait);
						doctorHolder.text = (TextView) convertView.findViewById(R.id.doctor_item_name);
						doctorHolder.tvHospital = (TextView) convertView.findViewById(R.id.doctor_item_hospital);
						doctorHolder.type = (TextView) convertView.findViewById(R.id.doctor_item_infocount);
						doctorHolder.tvDepartment = (TextView) convertView.findViewById(R.id.doctor_item_department);
						convertView.setTag(doctorHolder);
						break;

					default:
						break;
				}
			} else {
                 switch(itemType){
					 case 0:
						 indexHolder = (IndexViewHolder) convertView.getTag();
						 break;
					 case 1:
						 doctorHolder = (DoctorViewHolder) convertView.getTag();
						 break;
					 default:
						 break;
				 }
			}

			switch (itemType) {
				case 0:
					indexHolder.text.setText(patientItem.getFirstPinYinChar());
					break;

				case 1:
					TeamDoctorEntity item = (TeamDoctorEntity) patientItem.getData();
					doctorHolder.text.setText(item.getName());
					// Department and hospital share one TextView, separated by two spaces.
					doctorHolder.tvDepartment.setText(item.getDeptname() + "  " + item.getHospname());
					// A new listener is attached on every bind, so a recycled view opens the
					// doctor now shown in that row.
					convertView.setOnClickListener(new ClickListener(item));
					setWebImageViewAvatar(doctorHolder.image, item.getPhoto());
					break;

				default:
					break;
			}

			return convertView;
		}

		public void setWebImageViewAvatar(AsyncCircleImageView webImageView, String avatarUrl) {
			// The default doctor portrait resource is passed alongside the URL.
			webImageView.loadImageFromURL(avatarUrl, R.drawable.default_doctor_portrait);
		}

		class IndexViewHolder {
			TextView text;
		}

		class DoctorViewHolder {
			AsyncCircleImageView image;
			TextView text, type, tvHospital, tvDepartment;
		}

		class ClickListener implements View.OnClickListener {
			TeamDoctorEntity itemEntity = null;
			public ClickListener(TeamDoctorEntity itemEntity) {
				this.itemEntity = itemEntity;
			}

			@Override
			public void onClick(View v) {
				// Tapping the current user's own row only shows a toast. Any other doctor opens
				// the detail screen with rid, name and photo, for result under
				// REQ_CODE_DOCTOR_INFO.
				if (itemEntity != null && "1".equals(itemEntity.getIscurrentuser())) {
					showToast("用户自己", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(TeamDoctorActivity.this, DoctorInfoActivity_.class);
					intent.putExtra("rid", itemEntity.getRid());
					intent.putExtra("name", itemEntity.getName());
					intent.putExtra("photo", itemEntity.getPhoto());
					TeamDoctorActivity.this.startActivityForResult(intent, REQ_CODE_DOCTOR_INFO);
				}
			}
		}
	}
}
