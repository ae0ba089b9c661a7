/*
 * Lets a doctor review an entrusted consultation request and accept or reject it. The base class
 * drives loading: `onLoadData` fetches with `ConsultationDao` and delivers to the main thread, and
 * `onResponse` fills the header views bound in `onHeaderViewCreated`. Accepting goes through a
 * confirmation dialog and a progress dialog, then the `dacceptentrust` call. On success it opens
 * `InviteDoctorActivity` and finishes. Rejecting goes through a confirmation dialog to
 * `RejectEntrustRequestActivity` for a result, and only a RESULT_OK reply closes this screen.
 */
package com.norrivia.consultation.dt.ui.entrust;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.consulation.entities.ConsultationPatient;
import com.norrivia.consulation.entities.Patient;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.ui.BaseConsultationRequestActivity;
import com.norrivia.consultation.dt.ui.InviteDoctorActivity;
import com.norrivia.consultation.dt.ui.patient.PictureAdapter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EntrustRequestActivity extends BaseConsultationRequestActivity<ConsultationPatient> {
	
	/**
	 * Request code for the reject screen; `onActivityResult` finishes only on this code together
	 * with RESULT_OK.
	 */
	private static final int REQ_REJECT_ENTRUST = 1;

	public static Intent startIntent(Context packageContext, int serviceDetailId) {
		Intent intent = new Intent(packageContext, EntrustRequestActivity.class);
		// The id travels as a String under the lowercase "servicedetailid" key.
		intent.putExtra("servicedetailid", String.valueOf(serviceDetailId));
		return intent;
	}
	
	@Override
	protected void onBarCreated(Bar bar) {
		super.onBarCreated(bar);
		bar.setTitle("委托会诊");
		// The navigation icon finishes the activity directly, without any confirmation.
		bar.setNavigationOnClickListener(navigationClickListener);
	}
	
	@Override
	protected View createHeaderView(LayoutInflater inflater) {
		// Inflating with a null parent means the header root's XML layout params are not resolved
		// against a parent.
		return inflater.inflate(R.layout.layout_consultation_request_header, null);
	}
	
	@Override
	protected void onHeaderViewCreated(View rootView) {
		// These fields are dereferenced in `onResponse`, so binding must happen before data
		// arrives or those calls fail on null views.
		patientNameTextView = (TextView) rootView.findViewById(R.id.text_patient_name);
        patientGenderTextView = (TextView) rootView.findViewById(R.id.text_patient_gender);
        patientBirthdayTextView = (TextView) rootView.findViewById(R.id.text_patient_birthday);
        patientRelationTextView = (TextView) rootView.findViewById(R.id.text_patient_relation);
        
        patientDescTextView = (TextView) rootView.findViewById(R.id.text_consultation_patient_desc);
        patientDescGridView = (GridView) rootView.findViewById(R.id.grid_consultation_patient_desc_image);
        patientDescGridView.setOnItemClickListener(descGridViewItemClickListener);
        
        noHistoryTextView = (TextView) rootView.findViewById(R.id.text_no_history);
	}
	
	@Override
	protected View createFooterView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the container only supplies layout params and the base class
		// decides where the footer is added.
		return inflater.inflate(R.layout.fragment_entrust_consultation_request, container, false);
	}
	
	@Override
	protected void onFooterViewCreated(View rootView) {
		rootView.findViewById(R.id.button_accept).setOnClickListener(acceptListener);
		rootView.findViewById(R.id.button_refuse).setOnClickListener(refuseListener);
	}
	
	@Override
	protected Subscription onLoadData(String serviceDetailId, Observer<ConsultationPatient> observer) {
		// Work runs on the io scheduler and results reach the observer on the main thread, because
		// the response handling updates views; the returned Subscription lets the base class hold
		// it.
		Subscription subscription = ConsultationDao.dgetconfirminfo(serviceDetailId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
		return subscription;
	}
	
	@Override
	protected String defualtAction() {
		// Supplies the label the base class asks for as its default action.
		return "拒绝处理";
	}
	
	@Override
	protected void onResponse(ConsultationPatient consultation) {
		// The base handling runs first; the rest only fills this screen's header.
		super.onResponse(consultation);
		
		Patient patient = consultation.getPatient();
        // A null patient leaves the four patient fields untouched.
        if (null != patient) {
            patientNameTextView.setText(Html.fromHtml(getString(R.string.patient_name_format, patient.getName())));
            patientGenderTextView.setText(Html.fromHtml(getString(R.string.patient_gender_format, patient.getSex())));
            patientBirthdayTextView.setText(Html.fromHtml(getString(R.string.patient_birthday_format, patient.getBirthday())));
            patientRelationTextView.setText(Html.fromHtml(getString(R.string.patient_relation_format, patient.getRelationString())));
        }

        // The grid gets an adapter only when the chief complaint text is non-empty, so with no
        // text any attached images are not shown either.
        if (null != consultation.getComplaint() && !TextUtils.isEmpty(consultation.getComplaint().getChiefcomplaint())) {
            patientDescTextView.setText(consultation.getComplaint().getChiefcomplaint());
            DisplayMetrics dm = getResources().getDisplayMetrics();
    		final float dp = 60f;
    		// four images per row, minus 60dp of horizontal padding
    		int imageWidth = ((int)(dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm))) / 4;
            PictureAdapter adapter = new PictureAdapter(imageWidth);
            // A new adapter is built on every response, so reloading does not pile up duplicate
            // pictures.
            adapter.getPictures().addAll(consultation.getComplaint().getUrls());
            patientDescGridView.setAdapter(adapter);
        }

        // Expects a non-null list; an empty one shows the no-history label, otherwise the label is
        // removed from layout.
        if (consultation.getMedicalrecords().size() == 0) {
            noHistoryTextView.setVisibility(View.VISIBLE);
        } else {
            noHistoryTextView.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result from the reject screen keeps this screen open for another
		// choice.
		if (Activity.RESULT_OK == resultCode) {
			if (REQ_REJECT_ENTRUST == requestCode) {
				finish();
			}
		}
	}
	
	private View.OnClickListener navigationClickListener = new View.OnClickListener() {
		
		@Override
		@Instrumented
		public void onClick(View view) {
			// Each click handler first reports the click to the GrowingIO SDK, then does its own
			// work.
			VdsAgent.onClick(this, view);
			finish();
		}
	};

	private View.OnClickListener acceptListener = new View.OnClickListener() {
		
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			acceptEntrustLocked();
		}
	};
	
	private View.OnClickListener refuseListener = new View.OnClickListener() {
		
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			rejectEntrustLocked();
		}
	};
	
	private ResonseObserver<EmptyEntity> acceptResponseObserver = new ResonseObserver<EmptyEntity>() {
		
		@Override
		public void onNext(EmptyEntity t) {
			// On success the same id string goes to the invite screen, and this screen finishes so
			// Back does not return to the accepted request.
			Intent intent = new Intent(EntrustRequestActivity.this, InviteDoctorActivity.class);
			intent.putExtra("servicedetailid", serviceDetailId);
			startActivity(intent);
			finish();
		}
		
		@Override
		public void onCompleted() {
			// The progress dialog is dismissed on both completion and error; `onNext` leaves it to
			// `onCompleted`, which follows it.
			DialogUtils.dismiss(mDialog);
		}
		
		@Override
		public void onError(Throwable e) {
			super.onError(e);
			DialogUtils.dismiss(mDialog);
			
		}
	};
   /**
    * Set by `realAcceptEntrust` and replaced on each accept attempt; the accept observer dismisses
    * it.
    */
   private Dialog mDialog;
	private void acceptEntrustLocked() {
        // Nothing is sent unless the positive button is pressed; the negative button only closes
        // the dialog.
        final String msg = "接受患者会诊委托，并为患者组织会诊成员提供会诊服务，您接受吗？";
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("接受", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                realAcceptEntrust();
            }
        }).setNegativeButton("再考虑下", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        }).show();
    }

    private void realAcceptEntrust() {
        // The progress dialog opens before the request so the observer has something to dismiss;
        // `addSubscription` hands the call to the base class, with "1" and "" as fixed arguments.
        mDialog = DialogUtils.progressIndeterminateDialog(this);
        addSubscription(ConsultationDao.dacceptentrust(serviceDetailId, "1", "")
        		.subscribe(acceptResponseObserver));
    }

    /**
     * 拒绝患者会诊委托
     */
    private void rejectEntrustLocked() {
        // Rejecting makes no server call here; confirming hands off to the reject screen.
        final String msg = "您确定要拒绝该患者的会诊委托请求吗？拒绝后系统将为您作退单处理。";
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                realRejectEntrust();
            }
        }).setNegativeButton("再考虑下", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        }).show();
    }

    private void realRejectEntrust() {
        // The outcome returns through `onActivityResult` under `REQ_REJECT_ENTRUST`.
        startActivityForResult(RejectEntrustRequestActivity.startIntent(this, serviceDetailId), REQ_REJECT_ENTRUST);
    }
    
    /**
     * Header views are bound in `onHeaderViewCreated` and filled in `onResponse`.
     */
    private TextView patientNameTextView;
    
    private TextView patientGenderTextView;
    
    private TextView patientBirthdayTextView;
    
    private TextView patientRelationTextView;
    
    private TextView patientDescTextView;
    
    private GridView patientDescGridView;
    
    private TextView noHistoryTextView;
}
