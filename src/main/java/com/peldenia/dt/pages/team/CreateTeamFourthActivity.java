/*
 * Lets the user pick a team background photo from the album or the camera, crop it, upload it, and
 * then either continue team creation or save the photo as the background of the team being edited.
 * initView reads the intent extras to choose the mode: a team id other than null or "-1" means
 * editing. The photo dialog starts an album pick or a camera capture, and onActivityResult chains
 * either one into a Crop request. The right action-bar button uploads the file at sdCardPath,
 * which is the state shared by capture, crop and upload. The uploaded URL then goes to
 * modifyOrCreate, which returns the unchanged URL, posts a modification, or opens
 * CreateTeamSettingPriceActivity.
 */
package com.peldenia.dt.pages.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.reflect.TypeToken;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.pages.im.GroupChatActivity;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.utils.BitmapHelper;
import com.peldenia.dt.widgets.ChoosePhotos.ChoosePhotosActivity;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.StorageUtil;
import com.soundcloud.android.crop.Crop;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:上传团队背景图；判断是编辑还是创建，编辑时返回修改后的背景图
 *
 */
@Deprecated
public class CreateTeamFourthActivity extends BaseActionBarActivity{

	/**
	 * Intent extra keys shared with the screens this activity starts or returns results to.
	 */
	public final static String REQ_TEAM_RID = "req_team_rid";
	public final static String REQ_TEAM_BACKGROUND = "req_team_background";
	public static final String MODIFY_TEAM_ID = "modify_team_id";
	public static final String MODIFY_TEAM_BACKGROUD = "modify_team_backgroud";
	public static final String REQ_PRICE = "req_price";
	public static final String REQ_MIN_PRICE = "req_min_price";
	public static final String REQ_MAX_PRICE = "req_max_price";
	private NorriviaSimpleDraweeView ivTeamBackground = null;
	private Button btnChooseTeamBackgroud = null;
	/**
	 * Path of the camera capture or the crop output; while it is null, uploading is skipped and
	 * modifyOrCreate(null) runs instead.
	 */
	private String sdCardPath = null;
	/**
	 * Overwritten in initView by getStringExtra, which may set it to null, so every mode check
	 * treats both null and "-1" as create mode.
	 */
	private String modifyTeamId = "-1";
	private String modifyTeamBackgroud = "";
	/**
	 * Request code for camera capture; album picks use the literal 9010 instead.
	 */
	private final static int REQUEST_CAMERA = 9972;
	
	@Override
	protected void initView() {
		super.initView();
		ActivityManager.getInstance().pushOneActivity(CreateTeamFourthActivity.this);
		
		modifyTeamId = getIntent().getStringExtra(MODIFY_TEAM_ID);
		modifyTeamBackgroud=getIntent().getStringExtra(MODIFY_TEAM_BACKGROUD);
		ivTeamBackground = (NorriviaSimpleDraweeView) findViewById(R.id.iv_team_background);
		ivTeamBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPhotoPopupMenu(v);
			}
		});
		
		btnChooseTeamBackgroud = (Button) findViewById(R.id.btn_choose_background);
		btnChooseTeamBackgroud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPhotoPopupMenu(v);
			}
		});
		
		// Edit mode: shows the current background and labels the right button as a confirm action
		// rather than a next step.
		if(modifyTeamId != null&&!modifyTeamId.equals("-1")){
			setMyActionBarTitle("修改团队照片");
			setMyTextViewRight("确认");

			if(!TextUtils.isEmpty(modifyTeamBackgroud)){
				DisplayMetrics dm = this.getResources().getDisplayMetrics();
		        // The preview is sized to screen width minus 80dp by 150dp; e.g. on a 1080px-wide
		        // screen at density 3 this gives 1080 - 240 = 840 by 450 pixels, passed to Fresco
		        // as the resize hint.
		        int logoWidth = (int) (dm.widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm));
		        int logoHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, dm);
		        ResizeOptions resizeOptions =  new ResizeOptions(logoWidth, logoHeight);
				FrescoImageLoader.displayImagePublic(ivTeamBackground, modifyTeamBackgroud,resizeOptions,resizeOptions );
			}
		}else{
			setMyActionBarTitle("上传相片");
			setMyTextViewRight("下一步");
		}
		        
	}

	
	//下一步按钮
	@Override
	public void clickMyTextViewRight() {
		// Pressing the right button in either mode goes through uploadBackgroudImage, which
		// decides from sdCardPath whether anything needs uploading.
		super.clickMyTextViewRight();
		uploadBackgroudImage();	
	}





	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_create_fourth_atc, null);
	}

	private void modifyOrCreate(String teamBackgroud){
		// In edit mode an empty URL means no new photo was chosen, so the original background is
		// handed back as the result and no request is sent.
		if(modifyTeamId != null&&!modifyTeamId.equals("-1")){
			//if teamBackgroud==null || isEmpty must not execute modifyTeamValue
			if(TextUtils.isEmpty(teamBackgroud)){
				//团队照片头像更改"没有发生改变！
				Intent resultIntent = new Intent();
				resultIntent.putExtra(REQ_TEAM_BACKGROUND,modifyTeamBackgroud);
				setResult(RESULT_OK, resultIntent);
				finish();
			}else{
				// Sends type code 4 together with the uploaded URL to update the team.
				modifyTeamValue(modifyTeamId, 4,teamBackgroud);
			}
		}else{
			createTeam(teamBackgroud);
			}
	}
	
	/**
	 * 创建团队界面
	 * @param teamBackgroud
	 */
	private void createTeam(String teamBackgroud){
		if(modifyTeamId != null&&!modifyTeamId.equals("-1")){
			this.finish();
		}else{
		Intent intent = new Intent(this, CreateTeamSettingPriceActivity.class);
		// Forwards team_type (default 1) and the name, description and avatar from earlier steps,
		// so the price screen receives the whole form plus the new background.
		intent.putExtra("team_type", getIntent().getIntExtra("team_type", 1));
		intent.putExtra("reqTeamName", getIntent().getStringExtra("reqTeamName"));
		intent.putExtra("reqTeamDes", getIntent().getStringExtra("reqTeamDes"));
		intent.putExtra("argTeamAvatar", getIntent().getStringExtra("argTeamAvatar"));
		intent.putExtra(CreateTeamFourthActivity.REQ_TEAM_BACKGROUND, teamBackgroud);
		startActivity(intent);
		}

	}
	
	/**
	 * In edit mode it just closes; otherwise it starts the price screen with rid, the price range
	 * and price added to the earlier form values.
	 */
	private void gotoNext(String rid, String minPrice, String maxPrice,String teamBackgroud, String price){
		if(modifyTeamId != null&&!modifyTeamId.equals("-1")){
			this.finish();
		}else{
		Intent intent = new Intent(this, CreateTeamSettingPriceActivity.class);
		intent.putExtra(CreateTeamFourthActivity.REQ_TEAM_RID, rid);
		intent.putExtra("reqTeamName", getIntent().getStringExtra("reqTeamName"));
		intent.putExtra("reqTeamDes", getIntent().getStringExtra("reqTeamDes"));
		intent.putExtra("argTeamAvatar", getIntent().getStringExtra("argTeamAvatar"));								
		intent.putExtra(CreateTeamFourthActivity.REQ_TEAM_BACKGROUND, teamBackgroud);
		intent.putExtra(REQ_MIN_PRICE,  minPrice);
		intent.putExtra(REQ_MAX_PRICE,  maxPrice);
		intent.putExtra(REQ_PRICE,  price);
		startActivity(intent);
		}

	}
	private  void setPhotoPopupMenu(View view){
		//上方弹出菜单
		final Dialog chooseDialog;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(CreateTeamFourthActivity.this).inflate(R.layout.alert_photo, null);
		chooseDialog = new AlertDialog.Builder(this).create();
		chooseDialog.show();
		// The content view is set after show(), so the dialog's own layout, created on first show,
		// is replaced by this one rather than replacing it.
		chooseDialog.getWindow().setContentView(layout);
		layout.findViewById(R.id.btn_local_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option cancels the dialog before launching its picker so it does not remain
				// on screen behind the result.
				chooseDialog.cancel();
				selectPicFromAlbum();
			}
		});
		layout.findViewById(R.id.btn_camera_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog.cancel();
				chooseAvatarImageFromCamera();
			}
		});
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9010 && RESULT_OK == resultCode) {
				// Album result: the Uri is resolved to a file path, and the crop output goes to a
				// new temp file named from the current milliseconds plus ".jpg", cropped at a 2:1
				// aspect; sdCardPath then points at the crop output, not the original.
				String headPhoneName = getPathFromUri(data.getData());
				if(!TextUtils.isEmpty(headPhoneName)){
					String name = System.currentTimeMillis()+".jpg";
					sdCardPath = StorageUtil.getTempCameraPicFile(this, name).getAbsolutePath();;
					new Crop(Uri.fromFile(new File(headPhoneName))).output(Uri.fromFile(new File(sdCardPath)))
							.withAspect(2, 1).start(this);
				}
		} else if (requestCode == REQUEST_CAMERA && RESULT_OK == resultCode) {
			// Camera result: the captured file is cropped in place as a square, so input and
			// output are the same path.
			new Crop(Uri.fromFile(new File(sdCardPath))).output(Uri.fromFile(new File(sdCardPath))).asSquare().start(this);
		} else if (requestCode == Crop.REQUEST_CROP && RESULT_OK == resultCode) {
			try {
				// Shows a compressed preview of the cropped file; a failure is only logged and
				// sdCardPath stays set, so the upload still uses that file.
				Bitmap bitmap = BitmapHelper.compressBitmap(sdCardPath,100,100);
				ivTeamBackground.setImageBitmap(bitmap);
			} catch (Exception e) {
				Log.e(TAG, "");
			}
		}
		
	}

	/**
	 * Opens the in-app photo chooser limited to one photo under the same 9010 code, so its result
	 * would take the album branch.
	 */
	private void chooseHeadImage() {
		Bundle bundle = new Bundle();
		bundle.putInt("MAX_SIZE", 1);
		startActivityForResult(new Intent(this, ChoosePhotosActivity.class).putExtras(bundle), 9010);
	}

	/**
	 * 从相册按照好头像
	 */
	private void selectPicFromAlbum() {
		Intent intent = null;
		// Before KitKat a generic image GET_CONTENT is used; from KitKat on, ACTION_PICK on
		// MediaStore external images returns a content Uri that getPathFromUri can query.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		
		startActivityForResult(intent, 9010);
	}

	/**
	 * 根据Uri获取图片文件路径
	 */
	private String getPathFromUri(Uri selectedImage) {
		String filePath = null;
		// Reads the MediaStore DATA column from the first row; the cursor is closed in finally
		// even if reading fails, and a stored string "null" counts as no path.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				cursor.close();
			}
			if (filePath == null || filePath.equals("null")) {
				filePath = null;
			}
		} else {
			// With no cursor, such as for a file Uri, the Uri path is used directly, but only if
			// that file exists; otherwise null is returned and no crop starts.
			File file = new File(selectedImage.getPath());
			if (file.exists()) {
				filePath = file.getAbsolutePath();
			}
		}
		return filePath;
	}
	
	private void chooseAvatarImageFromCamera() {
		// The returned path is where the camera writes the photo, which the REQUEST_CAMERA branch
		// then crops.
		sdCardPath = ActivityUtils.startTakePicActivity(this, REQUEST_CAMERA);
	}
	
	
	//上传图片并取回对应的pname值
	private void uploadBackgroudImage() {
		
		if(sdCardPath==null ){
			//团队照片为空未修改
			modifyOrCreate(null);
		}else{
			try {
				File mFile =new File(sdCardPath) ;
				// A path whose file no longer exists is treated like no photo chosen.
				if(mFile.exists()){
					List<File> files = new ArrayList<File>();
					files.add(mFile);
					// Uploads a one-file list; onPreExecute and onFinish show and hide the loading
					// view around the request.
					HttpRequest.uploadAvatar(files, new FileUploadTask.ProgressImageListener() {

						@Override
						public void onPreExecute() {
							showLoadingView();
						}

						@Override
						public void onProgressUpdate(Integer progress) {
							
						}

						@Override
						public void onSuccess(UploadResponse list) {
							clearTempFile();
							if (list!=null ) {
								// Only the first returned pname is used as the background URL; a
								// missing or empty list only shows a toast and keeps the screen
								// open.
								if (list!=null && list.pname != null && list.pname.size() >0) {
									String backgroundURL = list.pname.get(0);
									modifyOrCreate(backgroundURL);
								}else{
									showToast("头像上传失败", Toast.LENGTH_SHORT);
								}
							} else {
								showToast("头像上传失败", Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onError(String msg) {
							showToast("网络超时！", Toast.LENGTH_SHORT);
						}

						@Override
						public void onFinish() {
							hideLoadingView();
						}
					});
				}
				else{
					modifyOrCreate(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void clearTempFile() {
	}
	/**
	 * 更改团队信息
	 */
	public void modifyTeamValue(String teamid, int type,final String value) {
		// Posts teamid, type and value, with a null value sent as an empty string, to the team
		// endpoint under the "dteaminfomodify" method.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", String.valueOf(teamid));
		params.put("type", String.valueOf(type));
		if(value==null){
			params.put("value", "");
		}else{
			params.put("value", value);
		}

		Type type_ = new TypeToken<EmptyEntity>() {
		}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteaminfomodify", params, type_, new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
			public void onSuccess(ResponseParams<EmptyEntity> data) {
				super.onSuccess(data);
				// Only response code "000" counts as success; the new URL is returned under
				// REQ_TEAM_BACKGROUND via setResult, and the GroupChatActivity component only
				// labels the result intent, which is not started.
				if (data.getCode().equals("000")) {
					ToastUtils.makeText(CreateTeamFourthActivity.this,"团队照片修改成功！");
					Intent intent = new Intent(CreateTeamFourthActivity.this, GroupChatActivity.class);
					intent.putExtra(REQ_TEAM_BACKGROUND,value);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					showToast(data.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);				
				// On failure only a toast is shown; the activity stays open so the user can press
				// the button again.
				showToast("访问服务器异常！请稍后再试！",Toast.LENGTH_SHORT);
			}
		});
	}
 
}
