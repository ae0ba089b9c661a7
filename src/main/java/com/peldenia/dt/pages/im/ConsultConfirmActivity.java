/*
 * Shows the end-of-session screen for a consultation. It reads the service, patient, type and
 * price strings that buildArgs packs into the intent. From the consult type it picks the page
 * title and a tip text, and unless the type is visit it shows the price highlighted in red.
 * initView and initContent read the fields that initParam fills, so initParam has to run first. Of
 * the two buttons, one opens patient management for the same service and patient and the other
 * just closes; both finish this screen.
 */
package com.peldenia.dt.pages.im;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;

/**
 * 问诊结果显示界面
 */
public class ConsultConfirmActivity extends BaseActionBarActivity implements View.OnClickListener{
	/**
	 * Extra keys shared by buildArgs, which writes them, and initParam, which reads them.
	 */
	public static final String ARG_SERVICE_ID = "arg_service_id";
	public static final String ARG_PATIENT_ID = "arg_patient_id";
	public static final String ARG_PATIENT_NAME = "arg_patient_name";
	public static final String ARG_CONSULT_TYPE = "arg_consult_type";
	public static final String ARG_PRICE = "arg_price";
	private TextView mTipTextView;
	private TextView mBalanceStrikeTextView;
	private Button mPatientManageBtn;
	private Button mFinishBtn;
	private String mServiceId;
	private String mPatientId;
	private String mPatientName;
	private String mConsultType;
	private String mPrice;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void initParam() {
    	super.initParam();
    	// With no extras, every field stays null. The type checks put the string literal first, so
    	// a null type matches nothing and gets the default title and an empty tip.
    	Bundle args = getIntent().getExtras();
    	if(args != null){
    		mServiceId = args.getString(ARG_SERVICE_ID);
    		mPatientId = args.getString(ARG_PATIENT_ID);
    		mPatientName = args.getString(ARG_PATIENT_NAME);
    		mConsultType = args.getString(ARG_CONSULT_TYPE);
    		mPrice = args.getString(ARG_PRICE);
    	}
    }
    
    @Override
    protected void initView() {
        super.initView();
        // Every type except "visit" gets the consultation-ended title.
        String title = "咨询结束";
        if("visit".equals(mConsultType)){
        	title = "回访结束";
        }
        setMyActionBarTitle(title);
        mTipTextView = (TextView) findViewById(R.id.tip_text);
        mBalanceStrikeTextView	= (TextView) findViewById(R.id.balance_strike_text);
        mPatientManageBtn = (Button) findViewById(R.id.patient_manage_btn);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);
        mPatientManageBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        
        initContent();
    }
    
    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.consult_result_show_activity, null);
    }
    
    private void initContent() {
	    // Any type not listed below, null included, leaves the tip text empty.
	    String tipText = "";
	    if("specialty".equals(mConsultType)){
	    	tipText = getResources().getString(R.string.specialty_finish_str);
	    }else if("phone".equals(mConsultType)){
	    	tipText = getResources().getString(R.string.phone_finish_str);
	    }else if("video".equals(mConsultType)){
	    	tipText = getResources().getString(R.string.video_finish_str);
	    }else if("visit".equals(mConsultType)){
	    	tipText = getResources().getString(R.string.visit_finish_str);
	    }else if("guidance".equals(mConsultType)){
	    	tipText = getResources().getString(R.string.guidance_finish_str);
	    }
	    mTipTextView.setText(tipText);
	    
	    if("visit".equals(mConsultType)){
	    	mBalanceStrikeTextView.setVisibility(View.GONE);
	    }else{
	    	// The red span's range comes from searching the formatted text for the price text. For
	    	// example, mPrice "30" gives "￥30", and the span covers those three characters where
	    	// they first appear in the formatted string.
	    	String priceText = "￥"+mPrice;
		    String text = getResources().getString(R.string.balance_strike_text_str, priceText);
		    int index = text.indexOf(priceText);
		    SpannableString priceStr = new SpannableString(text);
		    ForegroundColorSpan fcSpan = new ForegroundColorSpan(Color.RED);
		    priceStr.setSpan(fcSpan, index, index+priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    // Visibility is set in both branches, so the view's state never depends on the layout
		    // default.
		    mBalanceStrikeTextView.setVisibility(View.VISIBLE);
		    mBalanceStrikeTextView.setText(priceStr);
	    }
    }

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.patient_manage_btn:
			// Only three of the five values are passed on. finish() then removes this screen, so
			// pressing back does not return to it.
			Intent intent = new Intent(ConsultConfirmActivity.this,PatientManageActivity.class);
			Bundle extras = PatientManageActivity.buildArgs(mServiceId,mPatientId,mPatientName);
			intent.putExtras(extras);
			startActivity(intent);
			finish();
			break;
		case R.id.finish_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counterpart of initParam. Callers build the launch intent's extras with this method so the
	 * keys stay in step.
	 */
	public static Bundle buildArgs(String serviceId,String patientId,String patientName,String consultType,String price){
		Bundle extra = new Bundle();
		extra.putString(ARG_SERVICE_ID, serviceId);// 服务id
		extra.putString(ARG_PATIENT_ID, patientId);// 患者id
		extra.putString(ARG_PATIENT_NAME, patientName);// 患者姓名
		extra.putString(ARG_CONSULT_TYPE, consultType);// 会话类型
		extra.putString(ARG_PRICE, price);// 服务价格
		return extra;
	}
}
