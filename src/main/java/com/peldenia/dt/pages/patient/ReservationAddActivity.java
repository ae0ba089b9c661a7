/*
 * Screen for creating a patient appointment: it gathers a patient, a date with a half-day interval
 * and an address, then posts them as one request. The patient can arrive in the launching intent's
 * extras; otherwise tapping the patient row opens a chooser. The address starts as the server's
 * default and can be changed through an address picker. Both choosers report back through
 * onActivityResult, and the date dialog reports back through onTimeSelected. Each of these paths
 * writes the shared form fields and raises isChange, which makes back navigation ask before
 * discarding. The "done" action validates the fields and then submits them.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ReservationAddress;
import com.peldenia.dt.entities.base.EmptyEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * 患者预约添加
 * 
 */
public class ReservationAddActivity extends BaseActionBarActivity implements View.OnClickListener,
		ReservationDateDialog.OnTimeSelectedListener {

	/**
	 * Interval codes passed back by the date dialog, sent as reserveinterval and turned into a
	 * label in onTimeSelected.
	 */
	public static final int TIME_AM = 1;
	public static final int TIME_PM = 2;
	public static final int TIME_NIGHT = 3;

	/**
	 * Request codes that let onActivityResult tell the patient chooser's result from the address
	 * picker's.
	 */
	private static final int REQUEST_ADDRESS = 4001;
	private static final int REQUEST_PATIENT = 4002;

	private TextView tvAddress;
	private TextView tvTime;
	private TextView tvPatient;

	/**
	 * Form state that is sent in postAppointmentData; patientid, reservedate and reserveaddr must
	 * be non-empty before a request goes out.
	 */
	private String patientid;
	private String agentid;
	private String patientName;
	private String reservedate;
	private int reserveinterval;
	private String reserveaddr;
	/**
	 * Server id of the chosen address, handed to the address picker as "rid" so it can mark the
	 * current row.
	 */
	private String addressRid;

	private static final String TAG_DATE_DIALOG = "tag_appointment_dialog";
	private ReservationDateDialog dateDialogFragment;

	/**
	 * Kept together with reserveinterval so that reopening the dialog can preselect the last
	 * choice.
	 */
	private DateTime selectedDate;

	@Override
	protected View setMyContentView() {
		return LayoutInflater.from(this).inflate(R.layout.reservation_add_activity, null);
	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("新建预约");
		setMyTextViewRight("完成");

		tvAddress = (TextView) findViewById(R.id.reservation_add_address_tv);
		tvTime = (TextView) findViewById(R.id.reservation_add_time_tv);
		tvPatient = (TextView) findViewById(R.id.reservation_add_paitent_tv);

		findViewById(R.id.reservation_add_time_layout).setOnClickListener(this);
		findViewById(R.id.reservation_add_address_layout).setOnClickListener(this);

		patientid = getIntent().getStringExtra("patientRid");
		agentid = getIntent().getStringExtra("patientAgentId");
		patientName = getIntent().getStringExtra("patientName");

		// When a patient id came in the intent, the patient is shown and the row gets no click
		// listener, so it cannot be changed.
		if (!TextUtils.isEmpty(patientid)) {
			tvPatient.setText(patientName);
		} else {
			findViewById(R.id.reservation_add_patient_layout).setOnClickListener(this);
		}

		// Fetches the address list only to prefill the default address.
		obtainAddressData();
	}

	/**
	 * 返回按钮
	 */
	@Override
	public void clickMyLeftView() {
		// The toolbar back and the hardware back both go through handleClickBack, so both get the
		// unsaved-data prompt.
		handleClickBack();
	}

	/**
	 * 返回事件
	 */
	@Override
	public void onBackPressed() {
		handleClickBack();
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		// The right-hand "done" text submits the form.
		postAppointmentData();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.reservation_add_patient_layout: // 选择患者
			Intent i = new Intent(this, ChoosePatientActivity.class);
			startActivityForResult(i, REQUEST_PATIENT);
			break;
		case R.id.reservation_add_time_layout: // 选择时间
			showDateDialog();
			break;
		case R.id.reservation_add_address_layout: // 选择地点
			Intent iAddr = new Intent(this, ReservationAddressActivity.class);
			// The rid is added only when one is known, so on first use the picker shows no
			// selected row.
			if (!TextUtils.isEmpty(addressRid)) {
				iAddr.putExtra("rid", addressRid);
			}
			startActivityForResult(iAddr, REQUEST_ADDRESS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeSelected(DateTime dateTime, int reserveinterval) {
		this.reserveinterval = reserveinterval;
		// The request uses the yyyy-MM-dd form, while the label below uses unpadded month and day,
		// so 5 March in the afternoon shows "3月5日 下午".
		this.reservedate = dateTime.toString("yyyy-MM-dd");
		this.selectedDate = dateTime;

		StringBuilder builder = new StringBuilder();
		builder.append(dateTime.getMonthOfYear()).append("月")
				.append(dateTime.getDayOfMonth()).append("日");

		switch (reserveinterval) {
		case TIME_AM:
			builder.append(" 上午");
			break;

		case TIME_PM:
			builder.append(" 下午");
			break;

		case TIME_NIGHT:
			builder.append(" 晚上");
			break;
		}
		// Compares against the label already shown, so choosing the same date and interval again
		// does not mark the form as changed.
		if (!builder.toString().equals(tvTime.getText().toString())) {
			isChange = true;
		}
		tvTime.setText(builder.toString());

		if (dateDialogFragment != null) {
			dateDialogFragment.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored and leave the form as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PATIENT:
				String patientRid = data.getStringExtra("patientRid");
				// A null patientid makes equals return false, so the first patient chosen always
				// marks a change.
				if (!patientRid.equals(patientid)) { // 标记是否引入变化
					isChange = true;
				}
				patientid = patientRid;
				patientName = data.getStringExtra("patientName");
				agentid = data.getStringExtra("patientAgentId");
				tvPatient.setText(patientName);
				break;
			case REQUEST_ADDRESS:
				showToast("操作成功",Toast.LENGTH_SHORT);
				reserveaddr = data.getStringExtra("address");
				String rid = data.getStringExtra("rid");
				if(!rid.equals(addressRid)){ // 标记是否引入变化
					isChange = true;
				}
				addressRid = rid;
				tvAddress.setText(reserveaddr);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the "reserveaddrlist" action without parameters and fills the address from the entry
	 * whose isDefault is 1.
	 */
	private void obtainAddressData() {
		String url = Config.getServerUrlPrefix() + "app/v1/reserve";
		Type type = new TypeToken<List<ReservationAddress>>() {
		}.getType();
		httpPost(url, "reserveaddrlist", null, type,
				new HttpResponseHandler<ResponseParams<List<ReservationAddress>>>() {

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
					public void onFailure(VolleyError error) {
						super.onFailure(error);
					}

					@Override
					public void onSuccess(String retcode,
										  ResponseParams<List<ReservationAddress>> responseParams) {
						super.onSuccess(retcode, responseParams);

						if ("000".equals(retcode)) {
							List<ReservationAddress> addressList = responseParams.getObj();
							// The loop does not stop at the first match, so if several entries are
							// default the last one wins; if none is, the address stays empty.
							for (ReservationAddress address : addressList) {
								if (address.getIsDefault() == 1) {
									addressRid = address.getRid();
									reserveaddr = address.getReserveaddr();
									tvAddress.setText(reserveaddr);
								}
							}
						} else {
							showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	public void showDateDialog() {
		// Builds a new dialog on every open rather than reusing dateDialogFragment.
		dateDialogFragment = new ReservationDateDialog();
		dateDialogFragment.setOnTimeSelectedListener(this);
		
		// Preselects only when both a date and a positive interval exist, which means
		// onTimeSelected has already run once.
		if(selectedDate != null && reserveinterval > 0) {
			// 设置上次选中时间
			dateDialogFragment.setSelectedTime(selectedDate, reserveinterval);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment oldFragment = fm.findFragmentByTag(TAG_DATE_DIALOG);
		// Removes any fragment still registered under the tag before the new dialog is shown under
		// that same tag.
		if (oldFragment != null) {
			fm.beginTransaction().remove(oldFragment).commit();
		}
		dateDialogFragment.setCancelable(true);
		if (!(dateDialogFragment instanceof DialogFragment)) {
			dateDialogFragment.show(fm, TAG_DATE_DIALOG);
		} else {
			VdsAgent.showDialogFragment((DialogFragment) dateDialogFragment, fm, TAG_DATE_DIALOG);
		}
	}

	/**
	 * Set only by onTimeSelected and onActivityResult and never cleared, so the prefilled default
	 * address and a patient from the intent do not count as changes.
	 */
	private boolean isChange = false; // 标识表单数据是否改变，返回时据此提示
	private void handleClickBack() {
		if (isChange) {
			showPromptDialog("确认取消?", "数据还未保存，是否放弃操作？",
					new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							hidePromptDialog();
							finish();
						}
					}, new View.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							hidePromptDialog();

						}
					});
		} else {
			finish();
		}
	}

	private void postAppointmentData() {
		// Checked in the order patient, time, address; the first empty one shows a toast and
		// returns without sending anything.
		if (TextUtils.isEmpty(patientid)) {
			showToast( "请选择患者", Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(reservedate)) {
			showToast( "请选择时间", Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(reserveaddr)) {
			showToast( "请选择地址", Toast.LENGTH_SHORT);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// agentid and reserveaddrid are sent as held, without the checks above.
		params.put("agentid", agentid);
		params.put("patientid", patientid);
		params.put("reservedate", reservedate);
		// The interval goes as its number in text, for example "2" for afternoon.
		params.put("reserveinterval", String.valueOf(reserveinterval));
		params.put("reserveaddr", reserveaddr);
		params.put("reserveaddrid", addressRid);

		String url = Config.getServerUrlPrefix() + "app/v1/reserve";
		Type type = new TypeToken<EmptyEntity>() {
		}.getType();
		httpPost(url, "makereservation", params, type,
				new HttpResponseHandler<ResponseParams<EmptyEntity>>() {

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
					public void onFailure(VolleyError error) {
						super.onFailure(error);
					}

					@Override
					public void onSuccess(String retcode,
										  ResponseParams<EmptyEntity> responseParams) {
						super.onSuccess(retcode, responseParams);

						if ("000".equals(retcode)) {
							showToast("添加预约成功！",Toast.LENGTH_SHORT);
							// RESULT_OK tells the caller that a reservation was added.
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(responseParams.getMsg(),Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
