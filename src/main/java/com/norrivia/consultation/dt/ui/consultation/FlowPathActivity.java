/*
 * Doctor-side version of the consultation flow screen, filling in hooks of `BaseFlowPathActivity`.
 * It shows the patient-update badge from the unread count in `MessageDao`, and opens the patient
 * info and chat screens. It picks the role by comparing the consultation's host user id with the
 * logged-in account id. It also adapts the comment area to a doctor, who can only receive
 * comments. Its methods read `mInConsultation`, `servicedetailid` and the view fields that the
 * base class supplies.
 */
package com.norrivia.consultation.dt.ui.consultation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrivia.base.account.AccountHelper;
import com.peldenia.dt.api.MessageDao;
import com.norrivia.consulation.ui.Role;
import com.norrivia.consulation.ui.consultation.BaseFlowPathActivity;
import com.norrivia.consultation.dt.ui.PatientInfoActivity;
import com.norrivia.consultation.dt.ui.im.ChatActivity;

public class FlowPathActivity extends BaseFlowPathActivity {

	/**
	 * The id is stored as a String under "SERVICEDETAIL_ID", so 42 becomes "42" and must be read
	 * back as a string extra.
	 */
	public static Intent startIntent(Context packageContext, final int servicedetailid) {
		Intent intent = new Intent(packageContext, FlowPathActivity.class);
		intent.putExtra("SERVICEDETAIL_ID", String.valueOf(servicedetailid));
		return intent;
	}
	
	@Override
	protected void setPatientMsgNotify() {
		// Any positive count shows both the tips text and the message marker; zero or a negative
		// count hides both with INVISIBLE, which keeps their layout space.
		int unReadPatientMsgCount=MessageDao.checkConsulationHaveNewPatientUpdateInfo(this.getApplicationContext(), getSessionId());
		if(unReadPatientMsgCount>0){
			mInfoViewPatient.getTips().setVisibility(View.VISIBLE);
			mInfoViewPatient.getTips().setText("资料有更新");
			mInfoViewPatient.getMsg().setVisibility(View.VISIBLE);
		}else {
			mInfoViewPatient.getTips().setVisibility(View.INVISIBLE);
			mInfoViewPatient.getMsg().setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onPatientClick() {
		// Read status is marked before the patient info screen starts, and the "started" extra is
		// always true from here.
		markMessagePatientReadStatus();
		startActivity(new Intent(FlowPathActivity.this, PatientInfoActivity.class)
		.putExtra("servicedetailid", servicedetailid).putExtra("started", true));
		
	}

	@Override
	protected void enterChatActivity() {
		// chat stays writable unless the consultation status is 4
		boolean status = mInConsultation.getStatus() != 4;
		// Appending "" turns the numeric host user id into the String argument; the trailing 1 and
		// "" are passed as fixed values.
		startActivity(ChatActivity.startIntent(FlowPathActivity.this, 
				mInConsultation.getChattitle(), 
				mInConsultation.getGroupid(),
				servicedetailid, 
				mInConsultation.getHostuserid()+"", 
				status,
				1,""));
		
	}

	@Override
	protected String getRoleType() {
		// The account id is compared as a string with the host id, so host 1001 and account "1001"
		// give DOCTOR_HOST; any mismatch gives DOCTOR.
		String doctorId = AccountHelper.getInstance().getAccountManager().getAccount().getId();
		
		String roletpye = null;
		if (String.valueOf(mInConsultation.getHostuserid()).equals(doctorId)) {
			roletpye = Role.DOCTOR_HOST.name();
		} else {
			roletpye = Role.DOCTOR.name();
		}
		return roletpye;
		
	}
	//覆写评论
	@Override
	protected void setCommentView() {
		// The base setup runs first so the visibility choices below override it; with no comment,
		// the comment view is gone and the button layout shows without its entry text.
		super.setCommentView();
		//隐藏添加评价按钮
		comment_btn_add.setVisibility(View.INVISIBLE);
        comment_tips.setText("您还未收到患者评价！");
        if (mInConsultation.getComment() == null) {
        	commentView.setVisibility(View.GONE);
        	lay_comment_btn.setVisibility(View.VISIBLE);
        	text_comment_enter.setVisibility(View.GONE);
        } else {
        	commentView.setVisibility(View.VISIBLE);
        	lay_comment_btn.setVisibility(View.GONE);
        	commentView.setData(mInConsultation.getComment());
        }
	}
}
