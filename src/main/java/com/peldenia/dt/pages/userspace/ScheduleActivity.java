/*
 * Shows a doctor's weekly work schedule on a 32-cell grid and, when no doctor id is passed in,
 * lets the user edit and save their own. onCreate reads the rId and bean extras, initView sets the
 * title and turns on cell clicks and the save button only for the user's own schedule, and
 * httpGetSchedule loads the saved entries into mSubmitAndShowSchedules. Only after that load
 * succeeds is ScheduleItemAdapter created over that same list. Taps add, retype or remove entries
 * in the shared list, and the save button posts the whole list back, closing the screen with
 * RESULT_OK on success.
 */
package com.peldenia.dt.pages.userspace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.AddWorkScheduleReqEntity;
import com.peldenia.dt.entities.DoctorBriefInfoEntity;
import com.peldenia.dt.entities.GetWorkScheduleEntity;
import com.peldenia.dt.entities.WorkScheduleEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的日程
 */
public class ScheduleActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra key for the id of the doctor whose schedule is shown; when the extra is absent,
	 * rId stays null and the screen edits the user's own schedule.
	 */
	public static final String PARAM_RID = "rId";
	/**
	 * Grid position of each editable cell, indexed [day][interval]: row i is week value i+1 and
	 * column j is interval value j+1. For example, position 14 is POSITIONS[2][1], so it maps to
	 * week "3" and interval "2". ScheduleItemAdapter holds the same table, and the two must stay
	 * in step.
	 */
	private int[][] POSITIONS = new int[][] { { 5, 6, 7 }, { 9, 10, 11 }, { 13, 14, 15 }, { 17, 18, 19 },
		{ 21, 22, 23 }, { 25, 26, 27 }, { 29, 30, 31 }, };
	/**
	 * Raw entries from the last successful load; they are copied into mSubmitAndShowSchedules and
	 * not read again.
	 */
	private List<GetWorkScheduleEntity> mGetWorkScheduleEntityList = null;
	/**
	 * Created only inside a successful load response, so it is null until then.
	 */
	private ScheduleItemAdapter mAdapter;
	/**
	 * Single list shared with the adapter: it is both what the grid draws and what the save button
	 * submits, so edits made here appear after notifyDataSetChanged and are sent as they are.
	 */
	private List<WorkScheduleEntity> mSubmitAndShowSchedules = new ArrayList<WorkScheduleEntity>();
	private String TAG = this.getClass().getSimpleName();
	private String rId;
	private GridView mSchedule;
	/**
	 * Read from the "bean" extra; only its doctor name is used, and only when rId is set.
	 */
	private DoctorBriefInfoEntity doctorBriefInfoEntity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CountUtil.getInstance().OnStartCount(this);
		this.rId = getIntent().getStringExtra(PARAM_RID);
		this.doctorBriefInfoEntity = (DoctorBriefInfoEntity) this.getIntent().getSerializableExtra("bean");
		initView();
		obtainDataFromServer();
	}

	@Override protected void onResume() {
		super.onResume();
		CountUtil.getInstance().OnResumeCount(this);
	}

	@Override protected void onPause() {
		super.onPause();
		CountUtil.getInstance().OnPauseCount(this);
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Cells 0–4 and 8, 12, …, 28 are the header row and day labels drawn by the adapter, so
		// taps on them do nothing; the other 21 positions are exactly the entries of POSITIONS.
		if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 8
				|| position == 12 || position == 16 || position == 20 || position == 24 || position == 28) {
			return;
		} else {
			final TextView text = (TextView) view.findViewById(R.id.tv_my_schedule_item);
			final String[] addChoices = new String[] {"门诊","手术","病房"};
			final String[] changeChoices = new String[] {"门诊","手术","病房", "删除"};
			// An empty cell text means no entry is drawn there, which picks the add dialog;
			// otherwise the modify dialog works on the entity the adapter stored as the cell's
			// tag.
			if ("".equals((text.getText().toString()))) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this)
				    .setTitle("新增")
				    .setItems(addChoices, new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
					    VdsAgent.onClick(this, dialog, which);
					    // 创建对象
					    WorkScheduleEntity item= new WorkScheduleEntity();
					    item.setIsrepeat("0");
					    // Finds the day and interval of the tapped cell by scanning POSITIONS;
					    // every position that passed the label filter above has exactly one match.
					    for (int i = 0; i < 7; i++) {
						for (int j = 0; j < 3; j++) {
						    if (position == POSITIONS[i][j]) {
							item.setWeek((i + 1)+ "");
							item.setInterval((j + 1) + "");
						    }
						}
					    }
					    // The dialog item index picks the type code: 门诊 is "1", 手术 "2", 病房 "3".
					    switch (which) {
					    case 0:
						item.setType("1");
						break;
					    case 1:
						item.setType("2");
						break;
					    case 2:
						item.setType("3");
						break;
					    case 3:
						item.setType("-1");
						break;
					    case 4:
						item.setIsrepeat("1");
						break;
					    case 5:
						item.setIsrepeat("0");
						break;

					    default:
						item.setIsrepeat("0");
						break;
					    }

					    // 添加服务器端需要上传的日程对象
					    mSubmitAndShowSchedules.add(item);

					    //刷新页面展示日程列表
					    mAdapter.notifyDataSetChanged();
					   
					}
				    }).setNegativeButton("返回", null);
			    // builder is always an AlertDialog.Builder here, so the dialog is shown through
			    // VdsAgent.showAlertDialogBuilder.
			    if(!(builder instanceof AlertDialog.Builder)){
					builder.show();
			    }else{
			    	   VdsAgent.showAlertDialogBuilder( builder);
			    }
			} else {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this)
				    .setTitle("修改")
				    .setItems(changeChoices, new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
					    VdsAgent.onClick(this, dialog, which);
					    // The tag is the same object held in mSubmitAndShowSchedules, so changing
					    // it edits the list that will be submitted.
					    WorkScheduleEntity item = (WorkScheduleEntity) view.getTag();
					    item.setIsrepeat("0");
					    for (int i = 0; i < 7; i++) {
						for (int j = 0; j < 3; j++) {
						    if (position == POSITIONS[i][j]) {
							item.setWeek((i + 1)+ "");
							item.setInterval((j + 1) + "");
						    }
						}
					    }
					    // Unlike the add path, this path does not notify the adapter; the cell
					    // text is set directly to the new label. 删除 (index 3) removes the entity
					    // from the shared list and blanks the cell, and the back button leaves
					    // everything unchanged.
					    switch (which) {
					    case 0:
						item.setType("1");
						text.setText(changeChoices[0]);
						break;
					    case 1:
						item.setType("2");
						text.setText(changeChoices[1]);
						break;
					    case 2:
						item.setType("3");
						text.setText(changeChoices[2]);
						break;
					    case 3:
						if(null != item) mSubmitAndShowSchedules.remove(item);
						text.setText("");
						break;
	
					    default:
						break;
					    }
					}

				    }).setNegativeButton("返回", null);
			    if(!(builder instanceof AlertDialog.Builder)){
					builder.show();
			    }else{
			    	   VdsAgent.showAlertDialogBuilder( builder);
			    }
			}
		}
    }

	@Override public void clickMyTextViewRight() {
		// Saving is only possible for the user's own schedule, which matches initView showing the
		// 保存 text only when rId is null.
		if (this.rId==null) httpSubmitData(mSubmitAndShowSchedules);
	}

	@Override
	protected View setMyContentView() {
		return this.getLayoutInflater().inflate(R.layout.userspace_my_schedule_activity, null);
	}

	@Override
	public void initView() {
		super.initView();
		mSchedule = (GridView) findViewById(R.id.gv_schedule);
		CountUtil.getInstance().OnEventCount(this, "module_myschedule");
		// With rId set, the title uses the doctor name from the bean extra, so that extra must be
		// present in this case.
		if (this.rId != null){
			setMyActionBarTitle(doctorBriefInfoEntity.getDoctorname()+"的日程");
		}else{
			setMyActionBarTitle("我的日程");
		}

		// Only the user's own schedule gets click handling and a 保存 button; another doctor's
		// schedule is read-only.
		if (this.rId==null) {
			mSchedule.setOnItemClickListener(this);
			showMyRightText();
			setMyTextViewRight("保存");
		} else hideMyRightText();
	}

	private void obtainDataFromServer() {
		httpGetSchedule();
	}

	/**
	 * 获取服务器端保存下来的日程信息
	 */
	private void httpGetSchedule() {
		HashMap<String, String> params= new HashMap<String, String>();
		// For the user's own schedule rId is null, so doctorid is put into the map as null.
		params.put("doctorid", rId);
		// The TypeToken carries the generic List<GetWorkScheduleEntity> type, which Gson needs to
		// parse the response obj.
		Type type = new TypeToken<List<GetWorkScheduleEntity>>() {
		}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "workschedulelist", params, type, new HttpResponseHandler<ResponseParams<List<GetWorkScheduleEntity>>>() {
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
			public void onSuccess(String flag, ResponseParams<List<GetWorkScheduleEntity>> response) {
				super.onSuccess(flag, response);
				// Code "000" marks success; any other code shows the server message and leaves the
				// grid without an adapter.
				if ("000".equals(response.getCode())) {
					mGetWorkScheduleEntityList = response.getObj();

					// 赋值
					if (mGetWorkScheduleEntityList != null) {
						for (int i = 0; i < mGetWorkScheduleEntityList.size(); i++) {
							// Each server entry is copied field by field into a new
							// WorkScheduleEntity, so the shared list only holds the type that is
							// later submitted.
							WorkScheduleEntity item= new WorkScheduleEntity();
							item.setInterval(mGetWorkScheduleEntityList.get(i).getInterval());
							item.setType(mGetWorkScheduleEntityList.get(i).getType());
							item.setWeek(mGetWorkScheduleEntityList.get(i).getWeek());
							item.setIsrepeat(mGetWorkScheduleEntityList.get(i).getIsrepeat());

							//日程展示列表对象创建
							mSubmitAndShowSchedules.add(item);
						}
					}

					//展示日程列表
					mAdapter = new ScheduleItemAdapter(
							getApplicationContext(), mSchedule, mSubmitAndShowSchedules);
					// The adapter gets mSubmitAndShowSchedules itself rather than a copy, which is
					// what lets later taps change what is drawn.
					mSchedule.setAdapter(mAdapter);
				} else {
					showToast(response.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				// A failed load only runs the base handler; there is no retry, and the grid gets
				// no adapter.
				super.onFailure(error);
			}
		});
    }

	/**
	 * 将需要提交的数据提交到服务器端
	 */
	private void httpSubmitData(List<WorkScheduleEntity> list) {
		// The whole list is wrapped and sent, so entries loaded from the server are sent again
		// alongside new ones.
		AddWorkScheduleReqEntity params = new AddWorkScheduleReqEntity(list);
		httpPost(Config.getServerUrlPrefix() + "app/v1/duser", "workscheduleadd", params, EmptyEntity.class, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
			public void onSuccess(String flag, ResponseParams<EmptyEntity> response) {
				super.onSuccess(flag, response);
				if ("000".equals(response.getCode())) {
					// RESULT_OK tells the calling screen the schedule was saved before this one
					// closes.
					ScheduleActivity.this.setResult(RESULT_OK);
					ScheduleActivity.this.finish();
				} else {
					showToast(response.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
			}
		});
    }
}
