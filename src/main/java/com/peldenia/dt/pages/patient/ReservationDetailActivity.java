/*
 * Shows one appointment passed in through the intent and lets the doctor confirm arrival, record a
 * no-show, change the address or cancel. initView fills the screen from the AppointmentItem. The
 * action-bar menu opens ReservationPopWindow, whose listener calls come back to onChanged and
 * onCanceled. Changing the address goes through ReservationAddressActivity and returns in
 * onActivityResult, which posts the new address. Each of the three post methods sends the
 * appointment's row id to the same reserve endpoint with a different action name, and treats
 * status code "000" as success.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.puls.AppointmentItem;
import com.peldenia.dt.utils.Utils;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReservationDetailActivity extends BaseDtActivity implements View.OnClickListener, ReservationPopWindow.ReservationOperateListener {
	
	/**
	 * Intent key for the parcelable AppointmentItem. initView reads it without a null check, so a
	 * caller that omits it makes initView fail.
	 */
	public static final String INTENT_APPOINTMENT = "appointment";
	
	private TextView tvTime;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvSex;
	private View moreBtn;
	
	/**
	 * Set once in initView and kept for the activity's life. postModifyAddressData updates its
	 * address fields, so later requests and the address picker see the new value.
	 */
	private AppointmentItem appointmentItem;
	/**
	 * Request code that ties the startActivityForResult call in onChanged to its branch in
	 * onActivityResult.
	 */
	private static final int REQUESET_ADDRESS = 2001;
	
	@Override
	protected View setMyActionBarView() {
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.reservation_action_bar, null);
		
		((TextView) actionBarView.findViewById(R.id.textView_title)).setText("查看预约");
		
		// Kept as a field so initView can hide the menu button for appointments whose status is
		// not "0". This assignment must have run before initView reaches that check.
		moreBtn = actionBarView.findViewById(R.id.image_more);
		moreBtn.setOnClickListener(this);
		
		actionBarView.findViewById(R.id.image_back).setOnClickListener(this);
		
		return actionBarView;
	}

	@Override
	protected View setMyContentView() {
		return LayoutInflater.from(this).inflate(R.layout.reservation_detail_activity, null);
	}
	
	@Override
	protected void initView() {
		super.initView();
		appointmentItem = getIntent().getParcelableExtra(INTENT_APPOINTMENT);
		View confirmBtn = findViewById(R.id.reservation_confirm_btn);
		confirmBtn.setOnClickListener(this);
		
		tvAddress = (TextView) findViewById(R.id.reservation_detail_address);
		tvTime = (TextView) findViewById(R.id.reservation_detail_time);
		tvName = (TextView) findViewById(R.id.reservation_detail_name);
		tvSex = (TextView) findViewById(R.id.reservation_detail_sex);
		
		tvAddress.setText(appointmentItem.getReserveaddr());
		tvName.setText(appointmentItem.getPersonname());
		StringBuilder time = new StringBuilder();
		DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		// Joda throws IllegalArgumentException when the reserve date does not match this pattern,
		// so the stored value must include seconds.
		DateTime dateTime = DateTime.parse(appointmentItem.getReservedate(), format);
		// The month is printed as a plain number, while the day goes through
		// Utils.formatToDoubleDigit before each gets its Chinese unit suffix.
		time.append(dateTime.getMonthOfYear()+"月"+Utils.formatToDoubleDigit(dateTime.getDayOfMonth())+"日");
		time.append(" ");
		// The interval code maps 1, 2 and 3 to the morning, afternoon and evening labels. Any
		// other number adds nothing after the space, and a non-numeric value throws
		// NumberFormatException.
		switch (Integer.parseInt(appointmentItem.getReserveinterval())) {
		case 1:
			time.append("上午");
			break;
		case 2:
			time.append("下午");
			break;
		case 3:
			time.append("晚上");
			break;
		default:
			break;
		}
		tvTime.setText(time.toString());
		
		// Only gender "1" gets the boy box styling, and every other value falls to the girl
		// styling. The age text is the same in both branches.
		if (appointmentItem.getPersongender().equals("1")) {
			tvSex.setText(appointmentItem.getPersonage() + "岁");
			tvSex.setBackgroundResource(R.drawable.boy_box_image);
			tvSex.setTextColor(getResources().getColor(R.color.boy_box_color));
		} else {
			tvSex.setText(appointmentItem.getPersonage() + "岁");
			tvSex.setBackgroundResource(R.drawable.gril_box_image);
			tvSex.setTextColor(getResources().getColor(R.color.girl_box_color));
		}
		// Only status "0" leaves the menu and the confirm button visible. Any other status hides
		// both, so such an appointment can't be confirmed, moved or cancelled here. INVISIBLE
		// keeps their space in the layout.
		if(!appointmentItem.getStatus().equals("0")){
			moreBtn.setVisibility(View.INVISIBLE);
			confirmBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.image_more:
			// The window gets this activity both as its host and as its listener, so its two menu
			// items call back into onChanged and onCanceled.
			ReservationPopWindow popWindow = new ReservationPopWindow(this, this);
			popWindow.update();
			if (!(popWindow instanceof PopupWindow)) {
				popWindow.showAsDropDown(v, 0, 0);
				break;
			}
			VdsAgent.showAsDropDown((PopupWindow) popWindow, v, 0, 0);
			break;
			
		case R.id.image_back:
			finish();
			break;
			
		case R.id.reservation_confirm_btn:
			// The positive button records an arrival and the negative one a no-show. Both close
			// the dialog before posting, and postConfirmData turns true into type "1" and false
			// into type "2".
			showPromptDialog("确认患者到达", "患者是否按预约时间到达了？", "是的", "不，患者爽约了", new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					hidePromptDialog();
					postConfirmData(true);
				}
			}, new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					hidePromptDialog();
					postConfirmData(false);
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onChanged() {
		// Passes the current address id under "rid" so the picker can start from it. The result
		// comes back in onActivityResult under REQUESET_ADDRESS.
		Intent intent = new Intent(this, ReservationAddressActivity.class);
		intent.putExtra("rid", appointmentItem.getReserveaddrid());
		startActivityForResult(intent, REQUESET_ADDRESS);
	}

	@Override
	public void onCanceled() {
		// Cancelling takes a second confirmation: only the first button posts the cancellation,
		// and the second just closes the dialog.
		showPromptDialog("将要取消本次预约", "建议您取消之后通过回访功能与患者沟通,确定下一次预约的时间。", "我要取消预约", "不，我点错了", new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				hidePromptDialog();
				postCancelData();
			}
		}, new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				hidePromptDialog();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A picker that ends without RESULT_OK leaves the address untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESET_ADDRESS:
				// The picker must return both "address" and "rid". They are sent as they are and
				// copied into appointmentItem only after the server accepts them.
				String address = intent.getStringExtra("address");
				String addressRid = intent.getStringExtra("rid");
				postModifyAddressData(address, addressRid);
				
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Both arguments are final because the success handler below writes them into appointmentItem
	 * and the address view.
	 */
	private void postModifyAddressData(final String address, final String addressRid) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("rid", appointmentItem.getRowid());
        params.put("reserveaddr", address);
        params.put("reserveaddrid", addressRid);
        
        // The loading view brackets the request through onStart and onFinish. Failures only reach
        // the base handler, so no local state changes then.
        httpPost(Config.getServerUrlPrefix() + "app/v1/reserve", "modifyaddr", params, new TypeToken<EmptyEntity>() {}.getType(), new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(String statedCode, ResponseParams<EmptyEntity> result) {
                super.onSuccess(statedCode, result);
                // On "000" the model and the text view are updated together. Any other code shows
                // the server's message and keeps the old address.
                if ("000".equals(statedCode)) {
                	showToast("修改地址成功", Toast.LENGTH_SHORT);
                	appointmentItem.setReserveaddr(address);
                	appointmentItem.setReserveaddrid(addressRid);
                	tvAddress.setText(appointmentItem.getReserveaddr()); 
                } else {
                    showToast(result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });
	}
	
	/**
	 * Sends only the row id. On success the activity sets RESULT_OK and closes, so the screen that
	 * opened it can tell that the appointment changed.
	 */
	private void postCancelData() {
		Map<String, String> params = new HashMap<String, String>();
        params.put("rid", appointmentItem.getRowid());
        
        httpPost(Config.getServerUrlPrefix() + "app/v1/reserve", "cancelreservation", params, new TypeToken<EmptyEntity>() {}.getType(), new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(String statedCode, ResponseParams<EmptyEntity> result) {
                super.onSuccess(statedCode, result);
                if ("000".equals(statedCode)) {
                	showToast("取消预约成功", Toast.LENGTH_SHORT);
                	setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });
	}
	
	private void postConfirmData(boolean confirmed) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("rid", appointmentItem.getRowid());
        // type stays "2" unless confirmed, so postConfirmData(true) sends "1" for an arrival and
        // postConfirmData(false) sends "2" for a no-show.
        String type = "2";
        if (confirmed) {
        	type = "1";
        }
        params.put("type", type);
        
        httpPost(Config.getServerUrlPrefix() + "app/v1/reserve", "confirmreservation", params, new TypeToken<EmptyEntity>() {}.getType(), new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
            public void onSuccess(String statedCode, ResponseParams<EmptyEntity> result) {
                super.onSuccess(statedCode, result);
                // Success closes the screen with RESULT_OK, as a cancellation does. On any other
                // code the screen stays open and shows the server's message.
                if ("000".equals(statedCode)) {
                	showToast("确认成功", Toast.LENGTH_SHORT);
                	setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });
	}
}
