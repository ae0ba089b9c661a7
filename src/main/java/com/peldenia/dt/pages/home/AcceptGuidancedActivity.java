/*
 * Shows one quick-answer guidance request from the "entiry" intent extra and lets the doctor
 * accept it. The detail includes the department, patient name, gender, age, time, rating, price,
 * text, an optional voice recording and a picture grid. initParam must run first to set item,
 * because initView and initData read it without a null check. Accepting issues an HTTP POST; on a
 * "000" reply a DoctorUpcomingEntiry is built from the same item and ChatActivity is opened, and
 * this screen finishes. RecordManager playback is toggled by tapping the voice area, its earphone
 * receiver follows resume and pause, and playback is stopped on destroy.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.GuidanceInfoEntity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.utils.StringUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * 接受快速指导
 *
 */
@Deprecated
public class AcceptGuidancedActivity extends BaseActionBarActivity {
	public static final String ARG_KEY1 = "arg_key1";
	/**
	 * Extra key added to the ChatActivity intent, with QUIK_ANSER_TYPE (100) as its value.
	 */
	public static final String DOCTOR_QUIK_ANSWER = "doctorQuikAnswer";
	private static final int MSG_HIDE_PROGRESS = 17;
	private static final int MSG_SHOW_PROGRESS = 16;
	public static final int QUIK_ANSER_TYPE=100;
	private GuidanceInfoEntity item;
	private TextView ksTypeView ;
	private TextView nameView;
	private TextView infoView;  
	private TextView timeView;
	private TextView priceView;
	private RatingBar scoreView;
	private TextView descView;
	private TextView defView;
	private TextView videoTimeView;
	private ImageView playImageView;
	private RelativeLayout videoView;
	private TextView iDoView;
	private GridView imageGridView;
	//声音的动画
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Shared RecordManager instance taken from getInstance. It is used for voice playback and the
	 * earphone receiver.
	 */
	private RecordManager mRecordManager;
	private String[] ksTypes={"内","外","妇","儿","其"};//科室 1：内科  2：外科  3：妇产科 4：儿科 5:其他
	/**
	 * Filled from item.getPhoto() by parseList. The same list backs the grid adapter and the
	 * full-screen image pager.
	 */
	private ArrayList<String> picList;
	private GuiPicAdapter mAdapter;
	/**
	 * Set in initData from the radio map's "radioname" with double quotes removed. A blank value
	 * means there is no recording, and a tap on the voice area then shows a toast.
	 */
	private String path="";
	/**
	 * Stays "0" when "radiolen" is blank, so the label reads "0 s".
	 */
	private String radioTime="0";
	private static final String TAG = "AcceptGuidancedActivity";
	@Override
	protected void initView() {
		super.initView();
		picList = new ArrayList<>();
		// 解析图片
		parseList(item.getPhoto());
		// The adapter keeps picList, which was filled just above, so parseList must run before
		// this line.
		mAdapter = new GuiPicAdapter(picList,this);
		mRecordManager = RecordManager.getInstance();
		setMyActionBarTitle("快答详情");
		ksTypeView = (TextView) findViewById(R.id.guidanced_ks);
		nameView = (TextView) findViewById(R.id.guidanced_name);
		infoView = (TextView)findViewById(R.id.info);
		timeView = (TextView) findViewById(R.id.guidanced_time);
		priceView = (TextView) findViewById(R.id.guidanced_money);
		scoreView = (RatingBar) findViewById(R.id.guidanced_Rating);
		descView = (TextView) findViewById(R.id.desc_detail);
		defView = (TextView) findViewById(R.id.def_desc);
		videoTimeView =(TextView) findViewById(R.id.record_time);
		playImageView =(ImageView)findViewById(R.id.record_play_img);
		// The play icon's background must be an AnimationDrawable; any other drawable makes this
		// cast throw ClassCastException.
		mAnimationDrawable = (AnimationDrawable) playImageView.getBackground();
		videoView = (RelativeLayout) findViewById(R.id.video_desc_detail);
		videoView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (StringUtil.isNotBlank(path)) {
					// A tap toggles playback: start the animation and play when idle, otherwise
					// stop and reset to the first frame.
					if (!mRecordManager.isPlaying()) {
						mAnimationDrawable.start();
						mRecordManager.startPlay(path);
						// The completion listener is attached after startPlay, on the player the
						// manager returns. When the audio ends it resets the animation to frame 0
						// and stops the manager.
						mRecordManager.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mAnimationDrawable.stop();
								mAnimationDrawable.selectDrawable(0);
								mRecordManager.stopPlay();

							}
						});
					} else {
						mRecordManager.stopPlay();
						mAnimationDrawable.selectDrawable(0);
						mAnimationDrawable.stop();
					}
				} else {
					showToast("录音地址为空，请确认是否存在录音!",Toast.LENGTH_SHORT);
				}
			}
		});
		imageGridView = (GridView) findViewById(R.id.gridview);
		imageGridView.setAdapter(mAdapter);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Opens the pager on the tapped picture, with the whole list and its size, using
				// the private storage bucket.
				Intent mIntent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(view.getContext(),new ImagePagerActivity.Data(picList,position,picList.size(),false, BucketType.PRIVATE));
				startActivity(mIntent);
			}
		});
		iDoView = (TextView) findViewById(R.id.i_do);
		iDoView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Playback and animation are stopped before the confirm dialog, so audio doesn't
				// keep playing while the doctor decides.
				if (mRecordManager != null) {
					mRecordManager.stopPlay();
				}
				if (mAnimationDrawable != null) {
					mAnimationDrawable.stop();
				}
				showPromptDialog("是否接受病人快答咨询",
						"若接受快答咨询,您需要对患者病症给予指导性意见",
						"我要接单", "点错了", new View.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
								VdsAgent.onClick(this, v);
								// The request body holds only the order's rid and servicedetailid;
								// every other field of the entity stays unset.
								GuidanceInfoEntity entity = new GuidanceInfoEntity();
								entity.setRid(item.getRid());
								entity.setServicedetailid(item.getServicedetailid());
								httpPost(Config.getServerUrlPrefix() + "app/v1/duser",
										"guidanceorders",entity
										, Object.class,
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
											public void onSuccess(String headers,
													ResponseParams<Object> bean) {
												super.onSuccess(headers, bean);
												// Reply handling: "000" is success, a 4-character
												// code shows the server's own message, and a
												// 5-character code shows the generic server error
												// string. Codes of other lengths show nothing.
												if ("000".equals(bean.getCode())) {

													showToast(R.string.do_order_scucess,Toast.LENGTH_SHORT);
													// Builds the chat-side order from the accepted
													// guidance item, with status "1", code "guidance",
													// ischat "0" and the rid as orderid.
													DoctorUpcomingEntiry entiry = new DoctorUpcomingEntiry();
													entiry.setPatientage(item.getPatientage());
													entiry.setPatientname(item.getPatientname());
													entiry.setPatientid(item.getPatientid());
													entiry.setPatientsex(item.getPatientsex());
													entiry.setPatientphoto(item.getPatientphoto());
													entiry.setServicedetailid(item.getServicedetailid());
													entiry.setAgentid(item.getAgentid());
													entiry.setDate(item.getTime());
													entiry.setStatus("1");
													entiry.setCode("guidance");
													entiry.setOrderid(item.getRid());
													entiry.setIschat("0");
													
													Bundle args = ChatActivity.buildArgs(entiry);
													Intent intent = new Intent(
															AcceptGuidancedActivity.this,
															ChatActivity.class);
													intent.putExtra(DOCTOR_QUIK_ANSWER,QUIK_ANSER_TYPE);
													intent.putExtras(args);
													startActivityForResult(intent, 9001);
													// This screen finishes right after ChatActivity is
													// started, so the doctor does not return to the
													// accept page.
													finish();
												} else if (bean.getCode().length() == 4) {
													showToast(bean.getMsg(),Toast.LENGTH_SHORT);
												} else if (bean.getCode().length() == 5) {
													showToast(getResources().getString(R.string.server_error_msg),Toast.LENGTH_SHORT);
												}
											}
										});
								// The dialog is closed as soon as the request is sent, without
								// waiting for the reply; the loading view covers the wait.
								hidePromptDialog();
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
		});
		// initData needs every view found above, so it must stay the last step of initView.
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (mRecordManager !=null) {
			// The earphone receiver is registered here and unregistered in onPause, so it is
			// active only while the screen is in the foreground.
			mRecordManager.registEarphoneReceiver(this);
		}
		super.onResume();
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.accept_guidanced_activity, null);
	}

	/**
	 * A null array leaves picList empty, so the grid shows no pictures.
	 */
	private void parseList(String[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				picList.add(list[i]);
			}
		}
	}

	private void initData() {
		// A type from 1 to 5 selects ksTypes[type-1]; for example, "3" gives index 2. An empty,
		// null, 0 or larger type hides the department label.
		if(item.getType() != null && !"".equals(item.getType())){
			int typeId = Integer.parseInt(item.getType());
			if(typeId<6&&typeId>0){
				ksTypeView.setText(ksTypes[Integer.parseInt(item.getType()) - 1]);
			}else{
				ksTypeView.setVisibility(View.INVISIBLE);
			}
		}else{
			ksTypeView.setVisibility(View.INVISIBLE);
		}
		// The radio map supplies the file path under "radioname" and the length in seconds under
		// "radiolen".
		path = item.getRadio().get("radioname");
		if (StringUtil.isNotBlank(item.getRadio().get("radiolen"))) {
			radioTime = item.getRadio().get("radiolen"); 
		}
		videoTimeView.setText(radioTime + " s");
		// A blank path or the literal string "null" hides the voice area and its duration and
		// shows "无" in the placeholder instead.
		if (StringUtil.isBlank(path) || "null".equals(path)) {
			videoView.setVisibility(View.GONE);
			defView.setVisibility(View.VISIBLE);
			defView.setText("无");
			videoTimeView.setVisibility(View.GONE);
		} else {
			videoView.setVisibility(View.VISIBLE);
			defView.setVisibility(View.GONE);
			path = path.replace("\"", "");
			videoTimeView.setVisibility(View.VISIBLE);
		}
		// 患者姓名截取字符串
		String name = item.getPatientname();
		// Names longer than 5 characters are cut to 4 plus "...", so a 6-character name shows its
		// first 4 characters and "...". A 5-character name is shown whole.
		if (StringUtil.isNotBlank(name) && name.length() > 5) {
			name = name.substring(0, 4)+"...";
		}
		nameView.setText(name);
		// Only "男" gets the blue style; any other value, including null, gets the red style.
		if ("男".equals(item.getPatientsex())) {
			infoView.setBackgroundResource(R.drawable.boy_box_image);
			infoView.setTextColor(getResources().getColor(R.color.blue_01));
		} else {
			infoView.setBackgroundResource(R.drawable.gril_box_image);
			infoView.setTextColor(getResources().getColor(R.color.red_s1));
		}
		
		String age = item.getPatientage() + "";
		// A numeric age above 99 is shown as "99岁 ", so 120 becomes "99岁 ". A non-numeric age is
		// shown as it is, followed by "岁 ".
		if (age.matches("\\d+") && Integer.parseInt(age) > 99) {
			age = "99岁 ";
		} else {
			age = item.getPatientage() + "岁 ";
		}
		infoView.setText(age);
		// A "date time" value is split on its single space. If the date part equals today's date
		// from DateUtil.getYYYYMMDD, only the time part is shown; otherwise only the date part is.
		// Any other shape is shown unchanged.
		if (item.getTime() != null && item.getTime().split(" ").length == 2) {
			String currentDate = DateUtil.getYYYYMMDD(new Date());
			if (currentDate.equals(item.getTime().split(" ")[0])) {
				timeView.setText(item.getTime().split(" ")[1]);
			} else {
				timeView.setText(item.getTime().split(" ")[0]);
			}
		} else {
			timeView.setText(item.getTime());
		}
		float _rating =0;
		// A null or empty score leaves the rating at 0.
		if(item.getScore() != null && !"".equals(item.getScore())){
			_rating=Float.parseFloat(item.getScore());
		}
		scoreView.setRating(_rating);
		priceView.setText("￥" + item.getPrice());
		// Blank text or the literal "null" leaves descView with its layout default.
		if (StringUtil.isNotBlank(item.getText())&&!"null".equals(item.getText())) {
			descView.setText(item.getText());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initParam() {
		super.initParam();
		// Every later step reads item without a null check, so the "entiry" extra must hold a
		// GuidanceInfoEntity.
		item = (GuidanceInfoEntity) getIntent().getSerializableExtra("entiry");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the started activity is passed back to this screen's caller, and this
		// screen closes.
		if (resultCode == RESULT_OK) {
			new Intent();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (mRecordManager !=null) {
			mRecordManager.unregistEarphoneReceiver(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Playback and animation are stopped before super.onDestroy, so audio does not outlive the
		// screen.
		if (mRecordManager != null) {
			mRecordManager.stopPlay();
		}
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
