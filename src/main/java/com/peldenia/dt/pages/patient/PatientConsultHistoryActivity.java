/*
 * Shows a paged list of one record's consultations, split into image, phone and video tabs picked
 * with a radio group. onCreate reads the "rid" extra and asks for the first page of the default
 * tab. Pulling down or up sends a query keyed by the time of the first or last listed entry. Every
 * request goes through loadNetData, which posts to the server and merges the reply into the shared
 * data list that the inner adapter draws. Tapping a row opens ChatHistoryActivity with that row's
 * ids.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.pages.im.ChatHistoryActivity;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.request.RequestQueueManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PatientConsultHistoryActivity extends BaseActionBarActivity {
	
	/**
	 * Intent extra key for the record id; initParams reads it, and it is sent as "rid" in every
	 * request.
	 */
	public static final String ARG_RID = "rid";
	
	private RadioGroup radioGroup;
	/**
	 * Backing list shared by the adapter and all load paths; it is emptied on a tab switch and on
	 * a failed request.
	 */
	private ArrayList<PatientConsultListModel>  data = new ArrayList<>();
	private final String METHOD = "dconsultationlist";
	private final String URL = "app/v1/mrecords";
	/**
	 * Page size sent as "num" in every request.
	 */
	private final String NUM = "10";
	/**
	 * These values are sent as "type", so they pick which kind of consultation the server returns.
	 */
	private final int INDEX_IMAGE_LIST = 1;
	private final int INDEX_PHONE_LIST = 2;
	private final int INDEX_VIDEO_LIST = 3;
	/**
	 * Current tab's type; the radio listener changes it, and each request map reads it.
	 */
	private int index = INDEX_IMAGE_LIST;

	private PullToRefreshListView pullToRefreshListView;
	private ListView listview;
	private ConsultHistoryListAdatper adapter;

	private String rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//统计相关的参数
		CountUtil.getInstance().OnStartCount(this);

		//处理传递过来的参数
		initParams();
		
		initConsultList();
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.activity_patient_consult_history, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CountUtil.getInstance().OnPauseCount(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CountUtil.getInstance().OnPauseCount(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initParams(){
		// Stays null if the extra is missing, and that null is then put into every request map
		// under "rid".
		rid = getIntent().getStringExtra(ARG_RID);
	}


	@Override
	public void initView() {
		super.initView();
		setMyActionBarTitle("咨询历史");
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listview = pullToRefreshListView.getRefreshableView();
		adapter = new ConsultHistoryListAdatper();
		listview.setAdapter(adapter);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			@Instrumented
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				VdsAgent.onCheckedChanged(this, group, checkedId);
				// An unknown id leaves index unchanged but still clears the list and reloads the
				// same type.
				switch (checkedId) {
				case R.id.radionButton_consult_image:
					index = INDEX_IMAGE_LIST;
					break;
				case R.id.radionButton_consult_phone:
					index = INDEX_PHONE_LIST;
					break;
				case R.id.radionButton_consult_video:
					index = INDEX_VIDEO_LIST;
					break;

				default:
					break;
				}
				// Clearing before the reload keeps the old tab's rows out, because the first-page
				// reply is appended to whatever data holds.
				data.clear();
				adapter.notifyDataSetChanged();
				initConsultList();
			}
		});
		pullToRefreshListView.setClickable(true);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setHasMoreData(true);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener < ListView >() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDownToRefresh();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullUpToLoad();
			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The click position is used directly as an index into data, so the list must hold
				// exactly the adapter's rows.
				PatientConsultListModel model = getData().get(position);
				if(model != null){
					Bundle bundle = new Bundle();
					bundle.putString("arg_service_id", model.getRid());
					bundle.putString("arg_patient_id", model.getPatientid());
					bundle.putString("arg_patient_name", model.getPatientname());
					bundle.putString("arg_patient_photo", model.getPatientphoto());
					bundle.putString("isIn", "4");
					bundle.putString("arg_order_id",model.getOrderid());
					Intent intent = new Intent(PatientConsultHistoryActivity.this, ChatHistoryActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds the first-page query for the current tab with time "-1" and target "first". Requests
	 * queued under TAG are cancelled before it is sent.
	 */
	private void initConsultList(){
		RequestQueueManager.cancelAll(TAG);
		HashMap<String , String> map = new HashMap<String, String>();
		map.put("time", "-1");
		map.put("target", "first");
		map.put("num", NUM);
		map.put("rid", rid);
		// Sent as text, for example "2" when the phone tab is active.
		map.put("type", index + "");
		loadNetData(map, 1);
	}

	/**
	 * lodeDataType selects the merge: 1 appends a first page, 2 puts a pull-down reply in front, 3
	 * appends a pull-up reply.
	 */
	private void loadNetData(HashMap<String , String> map, final int lodeDataType){
		Type jsonType = new TypeToken<ArrayList<PatientConsultListModel>>(){
		}.getType();
		httpPost(Config.getServerUrlPrefix() + URL,
				METHOD, map, jsonType, new HttpResponseHandler<ResponseParams<ArrayList<PatientConsultListModel>>>(){
			@Override
			public void onStart() {
				super.onStart();
				showLoadingView();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingView();
				// Both completion calls run on every finish, so whichever refresh indicator is
				// showing is stopped.
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseParams<ArrayList<PatientConsultListModel>> dataModel) {
				super.onSuccess(dataModel);
				// Only code "000" updates the list; any other code leaves data as it is and shows
				// the server's message.
				if(dataModel.getCode().equals("000")){
					if(lodeDataType == 1){
						data.addAll(dataModel.getObj());
					}else if(lodeDataType == 2){
						//下拉刷新时调用
						ArrayList<PatientConsultListModel> refreshData = dataModel.getObj();
						// Example: data holds [C, D] and the reply is [A, B]; the reply list
						// becomes [A, B, C, D] and is then copied back into data.
						refreshData.addAll(data);
						data.clear();
						data.addAll(refreshData);
					}else if(lodeDataType == 3){
						//上拉加载时调用
						data.addAll(dataModel.getObj());
					}
					adapter.notifyDataSetChanged();
				}else {
					showToast(dataModel.getMsg(),Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				// A failed request empties the list and installs a new adapter instead of only
				// notifying the old one.
				data.clear();
				adapter = new ConsultHistoryListAdatper();
				listview.setAdapter(adapter);
				showToast("访问服务器异常！请稍后再试！",Toast.LENGTH_SHORT);
			}
		});
	}

	//下拉刷新数据
	private void refreshConsultList() {
		// An empty list has no entry to take a time from, so it falls back to a first-page
		// request.
		if(getData().size() == 0){
			initConsultList();
		}else{
			HashMap<String , String> map = new HashMap<String, String>();
			// The newest shown entry's time is the cursor; getTime gives "" when the server sent
			// none.
			map.put("time", getData().get(0).getTime());
			map.put("target", "refresh");
			map.put("num", NUM);
			map.put("rid", rid);
			map.put("type", index + "");
			loadNetData(map, 2);
		}
	}
	
	//上拉加载数据
	private void loadConsultList(){
		if(getData().size() == 0){
			initConsultList();
		}else{
			HashMap<String , String> map = new HashMap<String, String>();
			// The cursor is the time of the last row, and the reply is appended after it.
			map.put("time", getData().get(getData().size() - 1).getTime());
			map.put("target", "load");
			map.put("num", NUM);
			map.put("rid", rid);
			map.put("type", index + "");
			loadNetData(map, 3);
		}
	}

	private void pullDownToRefresh(){
		//刷新咨询列表数据
		refreshConsultList();
	}
	
	private void pullUpToLoad(){
		loadConsultList();
	}

	/**
	 * Returns the live list itself, which the click handler and both pull paths index into.
	 */
	public ArrayList<PatientConsultListModel> getData() {
		return data;
	}

	/**
	 * Draws rows straight from the outer data list. The four view fields are reassigned in every
	 * getView call and read by setContent, so they only hold the current row's views during that
	 * call.
	 */
	public class ConsultHistoryListAdatper extends BaseAdapter{

		private AsyncCircleImageView imageAvatar;
		private TextView textNickname;
		private TextView textGenderAndAge;
		private TextView textTime;
		

		@Override
		public int getCount() {
			// Counts zero rows if the list is null.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows skip inflation, but the child views are still looked up each time.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.consult_history_list_item, null);
			}
			imageAvatar = (AsyncCircleImageView) convertView.findViewById(R.id.image_avatar);
			textNickname = (TextView) convertView.findViewById(R.id.text_nickname);
			textGenderAndAge = (TextView) convertView.findViewById(R.id.text_gender);
			textTime = (TextView) convertView.findViewById(R.id.text_time);
			setContent(data.get(position));
			return convertView;
		}
		
		private void setContent(PatientConsultListModel model) {
			imageAvatar.loadImageFromURL(model.getPatientphoto());
			textNickname.setText(model.getPatientname());
			// The age is shown with the 岁 suffix; an empty age shows the suffix alone.
			textGenderAndAge.setText(model.getPatientage() + "岁");
			// Only the exact value "男" gets the blue style; any other value, including the "" that
			// the getter gives for a missing one, gets the red style.
			if (model.getPatientsex().equals("男")) {
				textGenderAndAge.setBackgroundResource(R.drawable.boy_box_image);
				textGenderAndAge.setTextColor(PatientConsultHistoryActivity.this.getResources().getColor(R.color.blue_01));
			} else{
				textGenderAndAge.setBackgroundResource(R.drawable.gril_box_image);
				textGenderAndAge.setTextColor(PatientConsultHistoryActivity.this.getResources().getColor(R.color.red_s));
			}
			textTime.setText(model.getDate());
		}

	}
	
	/**
	 * One consultation row, filled by Gson from the reply's obj array through the TypeToken in
	 * loadNetData. Every getter returns "" instead of null or an empty value, so callers can use
	 * equals and setText without null checks.
	 */
	public class PatientConsultListModel{
		private String catalogcode;
		private String orderid;		 //订单id
		private String agentid;		 //代理商id
		private String rid;
		private String patientid;	 //患者id
		private String patientsex;	 //患者性别
		private String patientage;	 //患者年龄
		private String patientname;	 //患者姓名
		private String patientphoto; //患者头像
		private String iscommented;  //是否已评论
		private String score;        //分数
		private String iscreatebyself;
		private String date;
		private String time;
		
		public String getCatalogcode() {
			return TextUtils.isEmpty(catalogcode) ? "" : catalogcode;
		}
		public void setCatalogcode(String catalogcode) {
			this.catalogcode = catalogcode;
		}
		public String getOrderid() {
			return TextUtils.isEmpty(orderid) ? "" : orderid;
		}
		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}
		public String getPatientname() {
			return TextUtils.isEmpty(patientname) ? "" : patientname;
		}
		public void setPatientname(String patientname) {
			this.patientname = patientname;
		}
		public String getRid() {
			return TextUtils.isEmpty(rid) ? "" : rid;
		}
		public void setRid(String rid) {
			this.rid = rid;
		}
		public String getAgentid() {
			return TextUtils.isEmpty(agentid) ? "" : agentid;
		}
		public void setAgentid(String agentid) {
			this.agentid = agentid;
		}
		public String getPatientid() {
			return TextUtils.isEmpty(patientid) ? "" : patientid;
		}
		public void setPatientid(String patientid) {
			this.patientid = patientid;
		}
		public String getPatientsex() {
			return TextUtils.isEmpty(patientsex) ? "" : patientsex;
		}
		public void setPatientsex(String patientsex) {
			this.patientsex = patientsex;
		}
		public String getPatientage() {
			return TextUtils.isEmpty(patientage) ? "" : patientage;
		}
		public void setPatientage(String patientage) {
			this.patientage = patientage;
		}
		public String getPatientphoto() {
			return TextUtils.isEmpty(patientphoto) ? "" : patientphoto;
		}
		public void setPatientphoto(String patientphoto) {
			this.patientphoto = patientphoto;
		}
		public String getIscommented() {
			return TextUtils.isEmpty(iscommented) ? "" : iscommented;
		}
		public void setIscommented(String iscommented) {
			this.iscommented = iscommented;
		}
		public String getScore() {
			return TextUtils.isEmpty(score) ? "" : score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public String getIscreatebyself() {
			return TextUtils.isEmpty(iscreatebyself) ? "" : iscreatebyself;
		}
		public void setIscreatebyself(String iscreatebyself) {
			this.iscreatebyself = iscreatebyself;
		}
		public String getDate() {
			return TextUtils.isEmpty(date) ? "" : date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		/**
		 * This value is the paging cursor: refreshConsultList sends the first row's time and
		 * loadConsultList the last row's.
		 */
		public String getTime() {
			return TextUtils.isEmpty(time) ? "" : time;
		}
		public void setTime(String time) {
			this.time = time;
		}
	}

}
