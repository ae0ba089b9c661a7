/*
 * Lets the user pick a team avatar from the album or the camera, crop it to a square, and then
 * either use it to create a new team or save it as the avatar of an existing team. The mode comes
 * from the MODIFY_TEAM_ID extra: any non-null value other than "-1" means edit mode. The image
 * path lives in sdCardPath, which is set when a picture flow starts and emptied when the user
 * cancels. The right action-bar button runs uploadHeadImage, whose returned server name is passed
 * to gotoNext. gotoNext then returns the avatar, sends a modify request, creates the team, or
 * forwards to CreateTeamSecondActivity, depending on mode and team_type.
 */
package com.peldenia.dt.pages.team;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.norrivia.android.library.fresco.BucketType;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.CreateTeam;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.im.GroupChatActivity;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.widgets.CustomImageView;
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

import me.crosswall.photo.pick.PickConfig;

/**
 * 团队头像
 */
public class CreateTeamThridActivity extends BaseActionBarActivity {
	/**
	 * Extra key for the avatar name passed onward: in the RESULT_OK intent in edit mode, and in
	 * the intent to CreateTeamSecondActivity in create mode.
	 */
	public static final String REQ_TEAM_AVATAR = "argTeamAvatar";
	/**
	 * Extra keys read in initView; a team id that is missing or equal to "-1" selects create mode.
	 */
	public static final String MODIFY_TEAM_ID = "modify_team_id";
	public static final String MODIFY_TEAM_AVATAR = "modify_team_avatar";
	/**
	 * Request code for the camera capture, handled in the REQ_CAMERA branch of onActivityResult.
	 */
	private static final int REQ_CAMERA = 1023;
	/**
	 * Request code for the runtime camera permission, matched in onRequestPermissionsResult.
	 */
	private static final int REQ_CAMERA_PERMISSION = 9898;
	private Button btnChooseAvatar = null;
	private CustomImageView civAvatar = null;
	/**
	 * Local path of the image to crop and upload. It is null until a picture flow starts and
	 * emptied when the camera or crop step is cancelled. clickMyTextViewRight and uploadHeadImage
	 * use it to decide whether anything needs uploading.
	 */
	private String sdCardPath = null;
	/**
	 * Starts as "-1" but is overwritten in initView by the extra, which may be null; null and "-1"
	 * both mean create mode.
	 */
	private String modifyTeamId = "-1";
	private String modifyTeamAvatar = "";
	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_create_third_atc, null);
	}

	@Override
	protected void initView() {
		super.initView();
		ActivityManager.getInstance().pushOneActivity(this);
		modifyTeamId = getIntent().getStringExtra(MODIFY_TEAM_ID);
		modifyTeamAvatar = getIntent().getStringExtra(MODIFY_TEAM_AVATAR);
		civAvatar = (CustomImageView) findViewById(R.id.civ_avatar);
		civAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPhotoPopupMenu(v);
			}
		});
		btnChooseAvatar = (Button) findViewById(R.id.btn_choose_avatar);
		btnChooseAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPhotoPopupMenu(v);
			}
		});
		// Edit mode previews the current avatar and labels the button 确定; create mode labels it
		// 下一步 and starts with the default portrait.
		if(modifyTeamId != null && !modifyTeamId.equals("-1")) {
			setMyActionBarTitle("修改团队头像");
			setMyTextViewRight("确定");
			civAvatar.loadImageFromURL(modifyTeamAvatar, R.drawable.default_user_portrait);
		}else {
			setMyActionBarTitle("上传团队头像");
			setMyTextViewRight("下一步");
		}
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		// In edit mode the upload call always runs; when no new picture was chosen,
		// uploadHeadImage falls through to gotoNext(null), which returns the old avatar unchanged.
		if(modifyTeamId != null && !modifyTeamId.equals("-1")) {			
			this.uploadHeadImage();
		}else {
			// isEmpty covers both null (never picked) and "" (picked, then cancelled), so either
			// way the team is created without an avatar.
			if(TextUtils.isEmpty(sdCardPath)){
				// 如果没有更改头像直接是走下一步
				gotoNext(null);
			}else{
				// 如果头像发生变更 那么需要上传头像
				this.uploadHeadImage();
			}
		}
	}
	
	/**
	 * 修改团队资料
	 * 
	 * @param teamid 团队id
	 * @param type 修改类型（3：头像）
	 * @param value 值
	 */
	public void modifyTeamValue(final String teamid, final int type, final String value) {
		// Posts dteaminfomodify with teamid, type and value, sending a null value as an empty
		// string. On code "000" it returns value under REQ_TEAM_AVATAR with RESULT_OK and closes
		// the page; any other code only shows the server message.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("teamid", String.valueOf(teamid));
		map.put("type", String.valueOf(type));
		if(value == null) {
			map.put("value", "");			
		}else {
			map.put("value", value);			
		}
		
		// TypeToken captures the generic entity type so the response body can be parsed into
		// EmptyEntity.
		Type typeEntity = new TypeToken<EmptyEntity>() {
		}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteaminfomodify", map, typeEntity,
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
					public void onSuccess(ResponseParams<EmptyEntity> data) {
						super.onSuccess(data);
						if (data.getCode().equals("000")) {
							ToastUtils.makeText(CreateTeamThridActivity.this, "团队头像修改成功！");
							Intent intent = new Intent(CreateTeamThridActivity.this, GroupChatActivity.class);
							intent.putExtra(REQ_TEAM_AVATAR, value);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							showToast(data.getMsg(), Toast.LENGTH_SHORT);
						}

					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
						showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
					}
				});
	}

	private void setPhotoPopupMenu(View view) {
		// Builds a two-button chooser dialog; the custom layout is put on the dialog window after
		// show(), and each button cancels the dialog before starting its flow.
		View popupView = LayoutInflater.from(this).inflate(R.layout.alert_photo, null);
		final AlertDialog chooseDialog = new AlertDialog.Builder(this).create();
		chooseDialog.show();
		chooseDialog.getWindow().setContentView(popupView);
		View btnLocal = popupView.findViewById(R.id.btn_local_photo);
		View btnCamera = popupView.findViewById(R.id.btn_camera_photo);
		btnLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseDialog.cancel();
				selectPicFromAlbum();
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseDialog.cancel();
				// Without permission, checkCameraPermission only requests it; the camera then
				// starts from onCameraPermissionResult once access is granted.
				if (checkCameraPermission()) {
					chooseAvatarImageFromCamera();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles three stages in turn: the album picker returns a source path, the camera returns
		// a capture, and Crop returns the final square image. Both sources end in the crop step.
		switch (requestCode) {
		case PickConfig.PICK_REQUEST_CODE://图片选择
			if (null != data) {
				// Only the first selected path is used; a missing or empty list leaves sdCardPath
				// as it was.
				ArrayList<String> photos = data.getStringArrayListExtra("extra_string_array_list");
				if (null == photos || photos.size() == 0) break;
				String sPath = photos.get(0);
				if (sPath == null) {
					Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
				} else {
					// The crop writes to a fresh temp file, and sdCardPath is pointed at that
					// output so the preview and the upload use the cropped image, not the album
					// original.
					File picFile = StorageUtil.getTempCameraPicFile(getApplicationContext());
					sdCardPath = picFile.getAbsolutePath();
					new Crop(Uri.fromFile(new File(sPath))).output(Uri.fromFile(picFile)).asSquare().start(this);
				}
			}
			break;
		case REQ_CAMERA:
			if (resultCode == RESULT_OK) {
				// The capture is already at sdCardPath, set by chooseAvatarImageFromCamera, so the
				// crop reads and overwrites the same file.
				new Crop(Uri.fromFile(new File(sdCardPath))).output(Uri.fromFile(new File(sdCardPath))).asSquare().start(this);
			}else {
				// A cancelled capture is deleted and the path emptied, so clickMyTextViewRight
				// treats it as no new avatar.
				File file = new File(sdCardPath);
				if (file.exists()) {
					file.delete();
				}
				sdCardPath = "";
			}
			break;
		case Crop.REQUEST_CROP: //图片裁减完成的回调
			if (resultCode == RESULT_OK) {
				// Previews the cropped file from its file URI; nothing is uploaded until the right
				// button is pressed.
				civAvatar.loadImageFromURL(BucketType.NONE, Uri.fromFile(new File(sdCardPath)).toString(), R.drawable.default_user_portrait);
			} else {
				File file = new File(sdCardPath);
				if (file.exists()) {
					file.delete();
				}
				sdCardPath = "";
			}
			break;
		default:
			break;
		}
	}

	/** 检查相机权限 */
	private boolean checkCameraPermission() {
		// Returns true only when the permission is already granted; otherwise it starts the system
		// request and returns false.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQ_CAMERA_PERMISSION:
			onCameraPermissionResult(requestCode, permissions, grantResults);
			break;
		default:
			break;
		}
	}

	private void onCameraPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQ_CAMERA_PERMISSION) {
			// 请求被中断时结果数组为空，按授权失败处理
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ToastUtils.makeTextOnceShow(this, "Camera授权失败");
			} else {
				chooseAvatarImageFromCamera();
			}
		}
	}

	///选择相册中的图片
	private void selectPicFromAlbum() {
		// Single-pick album chooser with a three-column grid; the picked path is read in the
		// PickConfig.PICK_REQUEST_CODE branch of onActivityResult.
		new PickConfig.Builder(this)
				.pickMode(PickConfig.MODE_SINGLE_PICK)
				.spanCount(3)
				.toolbarColor(R.color.colorPrimary)
				.build();
	}

	private String getPathFromUri(Uri selectedImage ) {
		// Reads the MediaStore DATA column from the first cursor row, treating null or the literal
		// text "null" as no path. If the query gives no cursor, it uses the URI's own path, but
		// only when that file exists.
		String path = null;
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex); // 图片在的路径
			cursor.close();
			if (picturePath != null && !picturePath.equals("null")) {
				path = picturePath;
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (file.exists()) {
				path = file.getAbsolutePath();
			}
		}
		return path;
	}

	//拍照获取图片
	private void chooseAvatarImageFromCamera() {
		// The returned string is kept in sdCardPath and used in the REQ_CAMERA branch as the
		// captured file's path.
		sdCardPath = ActivityUtils.startTakePicActivity(this, REQ_CAMERA);
	}

	/**
	 * Uploads the file at sdCardPath as a one-element list and passes the first name in pname to
	 * gotoNext. With no path, or a file that does not exist, it calls gotoNext(null) so the flow
	 * continues without a new avatar. A null response or an empty pname list stops the flow with a
	 * toast.
	 */
	private void uploadHeadImage() {
		if(sdCardPath == null) {
			this.gotoNext(null);
		}else {
			try {
				File mFile = new File(sdCardPath);
				if(mFile.exists()) {
					List<File> files = new ArrayList<File>();
					files.add(mFile);
					HttpRequest.uploadAvatar(files, new FileUploadTask.ProgressImageListener() {
						
						@Override
						public void onPreExecute() {
							showLoadingView();
						}
						
						@Override
						public void onProgressUpdate(Integer progress) {
							
						}
						
						@Override
						public void onSuccess(UploadResponse response) {
							if(response != null && response.pname != null && response.pname.size() > 0) {
								String pname = response.pname.get(0);
								Log.i(TAG, "avatar url : " + pname);
								gotoNext(pname);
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
				}else {
					this.gotoNext(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据团队建立类型进行下一步操作
	 */
	private void gotoNext(String teamAvatar) {
		// In edit mode, an empty name returns the old modifyTeamAvatar at once, and a new name is
		// saved through modifyTeamValue with type 3. In create mode, team_type (default 1)
		// decides: types 1 and 3 create the team here, and other types go to
		// CreateTeamSecondActivity with the name, type and avatar (an empty string when there is
		// none).
		if(modifyTeamId != null && !modifyTeamId.equals("-1")) {
			if(TextUtils.isEmpty(teamAvatar)) {
				Intent intent = new Intent(this, GroupChatActivity.class);
				intent.putExtra(REQ_TEAM_AVATAR, modifyTeamAvatar);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else {
				modifyTeamValue(modifyTeamId, 3, teamAvatar);
			}
		}else {
			String teamName = getIntent().getStringExtra("reqTeamName");
			int teamType = getIntent().getIntExtra("team_type", 1);
			if(teamType == 1) { //团队随访，数据已经完善，可直接创建
				createTeam(teamAvatar);
			}else if(teamType == 3) {
				createTeam(teamAvatar);
			}else {
				Intent intent = new Intent(this, CreateTeamSecondActivity.class);
				intent.putExtra("team_type", teamType);
				intent.putExtra("reqTeamName", teamName);
				if(teamAvatar == null) {
					intent.putExtra(REQ_TEAM_AVATAR, "");
				}else {
					intent.putExtra(REQ_TEAM_AVATAR, teamAvatar);
				}
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Posts dteamcreate with the reqTeamName and team_type extras and the avatar (empty when
	 * null). On code "000" the returned rid goes to gotoNextFinish; otherwise the server message
	 * is shown.
	 */
	private void createTeam(final String teamAvatar) {
		String teamName = getIntent().getStringExtra("reqTeamName");
		int teamType = getIntent().getIntExtra("team_type", 1);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", teamName);
		map.put("type", String.valueOf(teamType));
		if(teamAvatar == null) {
			map.put("headphoto", "");
		}else {
			map.put("headphoto", teamAvatar);
		}
		
		Type typeEntity = new TypeToken<CreateTeam>() {
		}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteamcreate", map, typeEntity,
				new HttpResponseHandler<ResponseParams<CreateTeam>>() {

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
					public void onSuccess(ResponseParams<CreateTeam> data) {
						super.onSuccess(data);
						if (data.getCode().equals("000")) {
							CreateTeam createTeam = data.getObj();
							gotoNextFinish(createTeam.getRid(), teamAvatar);
						} else {
							showToast(data.getMsg(), Toast.LENGTH_SHORT);
						}

					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
						showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
					}
				});
	}
	
	private void gotoNextFinish(String rid, String teamAvatar) {
		// In edit mode this only finishes. In create mode it builds a TeamItem from rid, type,
		// name and avatar and opens CreateTeamFinishActivity without finishing this page.
		if(modifyTeamId != null && !modifyTeamId.equals("-1")) {
			finish();
		}else {
			int teamType = getIntent().getIntExtra("team_type", 1);
			//完成页面
			Intent intent = new Intent(this, CreateTeamFinishActivity.class);
			String teamName = getIntent().getStringExtra("reqTeamName");
			TeamItem teamItem = new TeamItem();
			teamItem.setRid(rid);
			teamItem.setType(String.valueOf(teamType));
			teamItem.setTeamname(teamName);
			teamItem.setPname(teamAvatar);
			intent.putExtra("team_item", teamItem);
			startActivity(intent);
		}
	}
	
}
