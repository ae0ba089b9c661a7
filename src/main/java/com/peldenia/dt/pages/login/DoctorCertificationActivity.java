/*
 * Screen where a doctor reviews and submits certification details: name, title, hospital,
 * department, a "good at" text, an introduction and one qualification photo. onCreate creates the
 * presenter, builds the bar and views, then asks the presenter to load data. The presenter answers
 * through notifyInterface, the empty-layout methods, the dialog methods and showMsg. Each editable
 * row opens another screen for a result, and onActivityResult copies the returned values into the
 * presenter or straight into the views. The click handlers read the presenter's user info object,
 * so they need loading to have produced it; submitting runs through a confirmation dialog, a
 * progress dialog and presenter.commitData.
 */
package com.peldenia.dt.pages.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.UserEntityInfo;
import com.peldenia.dt.pages.home.EditTextActivity;
import com.peldenia.dt.pages.login.i.IDoctorCertificationPresenter;
import com.peldenia.dt.pages.login.i.IDoctorCertificationView;
import com.peldenia.dt.pages.login.impl.DoctorCertificationPresenter;
import com.peldenia.dt.pages.register.NewRegisterSuccessActivity;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;

/**
 * 医生认证资料提交
 */
public class DoctorCertificationActivity extends BaseActivity implements
		IDoctorCertificationView {

	/**
	 * Request codes that tell apart the four result flows handled in onActivityResult, so the
	 * values must stay distinct.
	 */
	private static final int REQ_DOC_INFO = 0x11; // 医生信息
	private static final int REQ_GOODAT = 0x12; // 擅长
	private static final int REQ_INTRODUCE = 0x13; // 简介
	private static final int REQ_PICK_PHOTO = 0x14; // 医院资格证照

	private EmptyLayout mEmptyLayout;

	private ImageView mIvCertificationStatusBg;
	private LinearLayout mLlDoctorInfo;
	private SimpleDraweeView mIvDoctorHead;
	private TextView mTvDoctorName;
	private TextView mTvDoctorTitle;
	private TextView mTvDoctorInfo;
	private LinearLayout mLlGoodAt;
	private TextView mTvGoodAt;
	private LinearLayout mLlIntroduction;
	private TextView mTvIntroduction;
	private FrameLayout mFlClickUploadImg;
	private SimpleDraweeView mIvCertificationPic;

	/**
	 * Created in initParams; the click handlers and loadData both dereference it, so it must exist
	 * before initView's listeners can fire.
	 */
	private IDoctorCertificationPresenter presenter;
	/**
	 * Holds the progress dialog opened when a submission is confirmed, so hideLoadingDialog can
	 * dismiss that same dialog once the presenter finishes.
	 */
	private AlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_certification);

		// The presenter must be built before loadData is called below and before any listener set
		// in initView can run.
		initParams();
		initBar();
		initView();
		
		presenter.loadData();
	}

	private void initParams() {
		presenter=new DoctorCertificationPresenter(this);
	}

	private void initBar() {
		Bar bar = new Bar(this);
		bar.setTitle("实名认证");
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				onBackPressed();
			}
		});
		// The submit action first asks for confirmation; only the confirm button opens the
		// progress dialog and commits, while cancel just closes the prompt.
		bar.setNextText("提交", new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				DialogUtils.showPromptDialogNoTitle(DoctorCertificationActivity.this,
						"是否确认提交你的认证资料", "确认", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								dialog.dismiss();

								progressDialog = DialogUtils.progressIndeterminateDialog(DoctorCertificationActivity.this);

								presenter.commitData();
							}
						},new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								dialog.dismiss();
							}
						},true);
			}
		});
	}

	private void initView() {
		mIvCertificationStatusBg = (ImageView) findViewById(R.id.iv_certification_status_bg);
		mLlDoctorInfo = (LinearLayout) findViewById(R.id.ll_doctor_info);
		mIvDoctorHead = (SimpleDraweeView) findViewById(R.id.iv_doctor_head);
		mTvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		mTvDoctorTitle = (TextView) findViewById(R.id.tv_doctor_title);
		mTvDoctorInfo = (TextView) findViewById(R.id.tv_doctor_info);
		mLlGoodAt = (LinearLayout) findViewById(R.id.ll_good_at);
		mTvGoodAt = (TextView) findViewById(R.id.tv_good_at);
		mLlIntroduction = (LinearLayout) findViewById(R.id.ll_introduction);
		mTvIntroduction = (TextView) findViewById(R.id.tv_introduction);
		mFlClickUploadImg = (FrameLayout) findViewById(R.id.fl_click_upload_img);
		mIvCertificationPic = (SimpleDraweeView) findViewById(R.id.iv_certification_pic);
		mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);


		mLlDoctorInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Results from the doctor info editor come back under REQ_DOC_INFO with name,
				// title, hospital, department and photo extras.
				startActivityForResult(NewRegisterSuccessActivity.getModifyDataIntent(v.getContext()),REQ_DOC_INFO);
			}
		});

		mLlGoodAt.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The current good-at text and the whole user info go to the editor, and the
				// edited text returns under REQ_GOODAT as arg_out_content.
				startActivityForResult(EditTextActivity.getStartIntentToIdentify(v.getContext(), "我的擅长", 100, presenter.getUserEntityInfo().getGoodat(), presenter.getUserEntityInfo()),REQ_GOODAT);
			}
		});

		mLlIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				startActivityForResult(EditTextActivity.getStartIntentToIdentify(v.getContext(), "我的简介", 100, presenter.getUserEntityInfo().getInformation(), presenter.getUserEntityInfo()),REQ_INTRODUCE);
			}
		});

		mFlClickUploadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Per the status meanings in notifyInterface, pending ("1") only shows a toast and
				// approved ("3") opens the stored hospital photos in the image pager. Any other
				// status, null included, opens a single-pick photo chooser whose result arrives
				// under REQ_PICK_PHOTO.
				if("1".equals(presenter.getUserEntityInfo().getStatus())){
					ToastUtils.makeTextOnceShow(DoctorCertificationActivity.this,"资料正在审核中");
				}else if("3".equals(presenter.getUserEntityInfo().getStatus())){
					ArrayList<String> images = new ArrayList<>();
					images.addAll(presenter.getUserEntityInfo().getHospitalphoto());
					Intent intent = ImagePagerActivity.INTENT_PROVIDER
							.provideIntent(DoctorCertificationActivity.this,new ImagePagerActivity.Data(images,0,1,false,BucketType.PRIVATE));
					startActivity(intent);
				}else{
					new PickConfig.Builder(DoctorCertificationActivity.this)
							.pickMode(PickConfig.MODE_SINGLE_PICK)
							.spanCount(3)
							.toolbarColor(R.color.colorPrimary)
							.build(REQ_PICK_PHOTO);
				}

			}
		});

		// Tapping the empty or error layout retries the load.
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				presenter.loadData();
			}
		});
	}

	@Override
	public void notifyInterface(UserEntityInfo mUserEntityInfo) {
		if(mUserEntityInfo!=null){
			String status=mUserEntityInfo.getStatus();
			if(!TextUtils.isEmpty(status)){
				if("1".equals(status)){//待审核
					mIvCertificationStatusBg.setImageResource(R.drawable.ic_certificationing);
				}else if("2".equals(status)){//不通过
					mIvCertificationStatusBg.setImageResource(R.drawable.ic_fail_certification);
				}else if("3".equals(status)){//通过
					mIvCertificationStatusBg.setImageResource(R.drawable.ic_has_certification);
				}else{
					mIvCertificationStatusBg.setImageResource(R.drawable.ic_not_certification);
				}
			}else{
				mIvCertificationStatusBg.setImageResource(R.drawable.ic_not_certification);
			}
			if(!TextUtils.isEmpty(mUserEntityInfo.getName())) mTvDoctorName.setText(mUserEntityInfo.getName());
			if(!TextUtils.isEmpty(mUserEntityInfo.getTitlename())) mTvDoctorTitle.setText(mUserEntityInfo.getTitlename());
			// Builds "hospital department" with a single space between them. For example, hospital
			// "A" and department "B" give "A B", a department alone gives " B", and neither gives
			// empty text.
			StringBuffer info = new StringBuffer();
			if(!TextUtils.isEmpty(mUserEntityInfo.getHospname())) info.append(mUserEntityInfo.getHospname());
			if (!TextUtils.isEmpty(mUserEntityInfo.getDepartname())) {
				info.append(" ");
				info.append(mUserEntityInfo.getDepartname());
			}

			mTvDoctorInfo.setText(info);
			if(!TextUtils.isEmpty(mUserEntityInfo.getInformation())) mTvIntroduction.setText(mUserEntityInfo.getInformation());
			if(!TextUtils.isEmpty(mUserEntityInfo.getGoodat())) mTvGoodAt.setText(mUserEntityInfo.getGoodat());

			FrescoImageLoader.displayImagePublic(mIvDoctorHead,mUserEntityInfo.getHeadphoto(),ResizeOptionsUtils.createWithDP(this,62,62));
			// Only the first hospital photo is shown. A null or empty list, or a blank first
			// entry, hides the picture view; picking a photo in onActivityResult makes it visible
			// again.
			List<String> plist=mUserEntityInfo.getHospitalphoto();
			if(plist!=null&&plist.size()>0&&!TextUtils.isEmpty(plist.get(0))){
				FrescoImageLoader.displayImagePrivate(mIvCertificationPic,plist.get(0));
			}else{
				mIvCertificationPic.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void hideLoadingLayout() {
		mEmptyLayout.setType(4);
	}

	@Override
	public void showErrorLayout() {
		mEmptyLayout.setType(1);
	}

	@Override
	public void hideLoadingDialog() {
		DialogUtils.dismiss(progressDialog);
	}

	@Override
	public void showMsg(String msg) {
		ToastUtils.makeTextOnceShow(this,msg);
	}

	@Override
	public void showSuccessDialog() {
		DialogUtils.showPromptDialog(this, "提交成功",
				"你的医生资料已经提交成功，客服人员将在1个工作日内认证",
				"确定", "", new DialogInterface.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
						// Both buttons dismiss the dialog and go back, so the screen closes after
						// a successful submission either way.
						onBackPressed();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
						onBackPressed();
					}
				}, false);
	}

	@Override
	public String getToken() {
		// The token is read from preferences under the key "sp_token".
		return PrefUtils.getString(this, "sp_token");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当resultCode==RESULT_OK情况下，才进入有效业务处理
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_PICK_PHOTO:{
					// The picker returns its paths in "extra_string_array_list", and only the
					// first one is used. That path is stored in the presenter for upload and also
					// shown locally through a file URI. The view is made visible because
					// notifyInterface may have hidden it.
					if (data != null) {
						ArrayList<String> pick = data.getStringArrayListExtra("extra_string_array_list");
						if (pick != null && pick.size() > 0 && !TextUtils.isEmpty(pick.get(0))) {
							String albumPath =pick.get(0);
							presenter.setUpLoadFilePath(albumPath);
							String uri = Uri.fromFile(new File(albumPath)).toString();
							mIvCertificationPic.setVisibility(View.VISIBLE);
							FrescoImageLoader.displayImageNone(mIvCertificationPic, uri);
						} else {
							ToastUtils.makeTextOnceShow(this, "图片选择失败！");
						}
					}
					break;
				}
				case REQ_DOC_INFO:{//获取医院信息
					if(data!=null){
						String name = data.getStringExtra("doctorName");
						String title = data.getStringExtra("doctorTitle");
						String hospital = data.getStringExtra("doctorHospital");
						String dept = data.getStringExtra("doctorDept");
						String avatar = data.getStringExtra("doctorPhoto");

						if(!TextUtils.isEmpty(name)) mTvDoctorName.setText(name);
						if(!TextUtils.isEmpty(title)) mTvDoctorTitle.setText(title);

						// Hospital and department fall back to the presenter's stored values when
						// the returned ones are empty, and null prints as empty text. For example,
						// returned hospital "X" with an empty department and a null stored
						// department gives "X ". Name, title and avatar are only displayed here
						// and are not written to the presenter.
						String hosName=presenter.getUserEntityInfo().getHospname();
						String deptName=presenter.getUserEntityInfo().getDepartname();
						if(!TextUtils.isEmpty(hospital))hosName=hospital;
						if(!TextUtils.isEmpty(dept))deptName=dept;

						mTvDoctorInfo.setText((hosName == null ? "" : hosName) + " " + (deptName == null ? "" : deptName));

						FrescoImageLoader.displayImagePublic(mIvDoctorHead,avatar,ResizeOptionsUtils.createWithDP(this,62,62));
					}
					break;
				}
				case REQ_GOODAT:{//擅长
					// The edited text is stored in the presenter first and then read back from the
					// user info, so the view shows exactly what will be submitted.
					presenter.setGoodat(data.getStringExtra("arg_out_content"));
					mTvGoodAt.setText(presenter.getUserEntityInfo().getGoodat());
					break;
				}
				case REQ_INTRODUCE:{//简介
					presenter.setInformation(data.getStringExtra("arg_out_content"));
					mTvIntroduction.setText(presenter.getUserEntityInfo().getInformation());
					break;
				}
				default:break;
			}
		}
	}
}
