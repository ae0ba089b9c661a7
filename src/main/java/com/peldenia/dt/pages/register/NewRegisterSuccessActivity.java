/*
 * Collects a doctor's profile (name, avatar, hospital, department and professional title) and
 * saves it to the server, either right after registration or as a later edit. The static
 * startActivity opens it in register mode with a user id, while getModifyDataIntent opens it in
 * edit mode, where initView loads the saved profile through getDataFromServer. Picker screens
 * return their choices through onActivityResult, which routes them to result dispatchers whose
 * receivers fill the shared id and name fields. Saving runs uploadAvatarFile, then
 * uploadOtherInfo; after the server accepts the data, register mode logs into IM and opens
 * MainActivity, and edit mode sets a result and finishes. Avatar images go from the popup menu to
 * the gallery picker or camera, then to a square crop, and the resulting local file is tracked in
 * avatarFilePath.
 */
package com.peldenia.dt.pages.register;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.norrivia.activityresult.ActivityCompatStarter;
import com.norrivia.activityresult.ActivityResultDispatcher;
import com.norrivia.activityresult.IActivityResultReceiver;
import com.norrivia.android.library.fresco.BucketType;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.network.IMCallBack;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.Department;
import com.peldenia.dt.entities.Hospital;
import com.peldenia.dt.entities.ProfessionalTitle;
import com.peldenia.dt.entities.UserEntityInfo;
import com.peldenia.dt.entities.rigister.DataUditingEntity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.login.ProfessionalTitleActivity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.StorageUtil;
import com.soundcloud.android.crop.Crop;

import dt.peldenia.com.basemodule.manager.TokenMannger;
import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.crosswall.photo.pick.PickConfig;

public class NewRegisterSuccessActivity extends BaseActionBarActivity {

  /**
   * Request codes for the three picker screens. They share one switch in onActivityResult with
   * REQ_GALLERY, REQ_CAMERA, Crop.REQUEST_CROP and PickConfig.PICK_REQUEST_CODE, so every value
   * must be distinct.
   */
  private static final int GET_HOSPITAL = 1;
  private static final int GET_TITLE = 2;
  private static final int GET_DEPT = 3;
  private ViewGroup hospitalLayout;
  private ViewGroup deptLayout;
  private ViewGroup titleLayout;
  private AsyncCircleImageView headPhoto;
  private EditText doctorName;
  private TextView doctorHospital;
  private TextView doctorDept;
  private TextView doctorTitle;
  private ViewGroup nameLayout;

  private int dp72;

  /**
   * Extra key for the registering user's id, which imLogin later passes to the IM login.
   */
  private static final String ARG_USER_ID = "ARG_USER_ID";
  private static final int REQ_CAMERA_PERMISSION = 101;

  private static final int REQ_GALLERY = 1005;
  private static final int REQ_CAMERA = 1006;

  /**
   * Register-mode entry: sets isRegister to true and passes the user id, so a successful save ends
   * in IM login rather than finish().
   */
  public static void startActivity(Context context, String userId) {
    Intent i = new Intent();
    i.setClass(context, NewRegisterSuccessActivity.class);
    i.putExtra("isRegister", true);
    i.putExtra(ARG_USER_ID, userId);
    context.startActivity(i);
  }

  /**
   * Edit-mode entry: carries no user id and sets isRegister to false, so initView loads the stored
   * profile. The caller starts this intent and gets back RESULT_OK with the saved fields as
   * extras.
   */
  public static Intent getModifyDataIntent(Context context) {
    Intent i = new Intent();
    i.setClass(context, NewRegisterSuccessActivity.class);
    i.putExtra("isRegister", false);
    return i;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dp72 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
        getResources().getDisplayMetrics());
  }

  /**
   * userId stays null in edit mode because getModifyDataIntent never puts this extra.
   */
  @Override protected void initParam() {
    super.initParam();
    userId = getIntent().getStringExtra(ARG_USER_ID);
  }

  @Override protected View setMyContentView() {
    return getLayoutInflater().inflate(R.layout.new_register_success_activity, getMyRootView(),
        false);
  }

  /**
   * In register mode, back asks for confirmation. Confirming goes to NewGuideActivity with
   * FLAG_ACTIVITY_CLEAR_TOP and closes this screen, and declining only hides the dialog. In edit
   * mode, back simply finishes.
   */
  @Override public void clickMyLeftView() {
    if (isRegister) {
      showPromptDialog("提示", "注册已完成,是否放弃补充资料", "是的", "点错了", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent();
          intent.setClass(NewRegisterSuccessActivity.this, NewGuideActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          finish();
        }
      }, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          hidePromptDialog();
        }
      }, true);
    } else {
      finish();
    }
  }

  @Override protected void initView() {
    super.initView();
    setMyActionBarTitle("个人资料");
    setMyTextViewRight("保存");
    hospitalLayout = (ViewGroup) findViewById(R.id.hospital_layout);
    deptLayout = (ViewGroup) findViewById(R.id.department_layout);
    titleLayout = (ViewGroup) findViewById(R.id.title_layout);
    headPhoto = (AsyncCircleImageView) findViewById(R.id.head_image);

    nameLayout = (ViewGroup) findViewById(R.id.name_layout);
    doctorName = (EditText) findViewById(R.id.doctor_name);
    doctorHospital = (TextView) findViewById(R.id.hospital);
    doctorTitle = (TextView) findViewById(R.id.title);
    doctorDept = (TextView) findViewById(R.id.department);
    // Caps the typed name at NAME_LENGTH, which is 8 characters.
    doctorName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_LENGTH)});
    doctorName.addTextChangedListener(nameWatcher);

    hospitalLayout.setOnClickListener(chooseHospital);
    deptLayout.setOnClickListener(chooseDept);
    titleLayout.setOnClickListener(chooseTitle);
    headPhoto.setOnClickListener(setPhoto);
    nameLayout.setOnClickListener(nameClick);

    // The default here is true, so an intent without the extra is treated as registration. Only
    // edit mode fetches existing data from the server.
    isRegister = getIntent().getBooleanExtra("isRegister", true);
    if (!isRegister) {
      getDataFromServer();
    }
  }

  /**
   * IM login callback, used only by imLogin. On success it opens MainActivity without finishing
   * this screen. On failure it shows the code and message and hides the loader, but skips both if
   * the activity is already finishing.
   */
  private IMCallBack imCallBack = new IMCallBack() {
    @Override public void onSuccess() {
      hideLoadingView();
      Intent intent = new Intent();
      intent.setClass(NewRegisterSuccessActivity.this, MainActivity.class);
      startActivity(intent);
    }

    @Override public void onProgress(int progress) {

    }

    @Override public void onFailed(int code, String msg) {
      if (isFinishing()) {
        return;
      }
      ToastUtils.makeText(getApplication(), code + ":" + msg);
      hideLoadingView();
    }
  };

  @Override protected void onDestroy() {
    super.onDestroy();
    // Detaches the IM callback so a late login result does not reach a destroyed activity.
    IMChatManager.getInstance().unIMCallBack();
  }

  /**
   * The initial false is always overwritten in initView before any click handler can read it.
   */
  private boolean isRegister = false;

  /**
   * Each dispatcher is tied to the request code used to start its picker, and the constructor
   * attaches the matching receiver.
   */
  private final ActivityResultDispatcher<ProfessionalTitle, Void, Void>
      professionalTitleActivityResultDispatcher =
      ProfessionalTitleActivity.RESULT_DISPATCHER_PROVIDER.provideResultDispatcher(GET_TITLE);

  private final IActivityResultReceiver.SampleActivityResultReceiver<ProfessionalTitle, Void, Void>
      professionalTitleActivityResultReceiver =
      new IActivityResultReceiver.SampleActivityResultReceiver<ProfessionalTitle, Void, Void>() {
        // Stores both the title name, used for display and the result intent, and the id, which
        // uploadOtherInfo requires.
        @Override public void onResultOk(ProfessionalTitle data) {
          titleName = data.getName();
          titleId = data.getId();
          setTextViewWithValue(doctorTitle, titleName);
        }
      };

  private final ActivityResultDispatcher<Department, Void, Void> departmentActivityResultDispatcher =
      DepartmentActivity.RESULT_DISPATCHER_PROVIDER.provideResultDispatcher(GET_DEPT);

  private final IActivityResultReceiver.SampleActivityResultReceiver<Department, Void, Void>
      departmentActivityResultReceiver =
      new IActivityResultReceiver.SampleActivityResultReceiver<Department, Void, Void>() {
        // The department's rid becomes deptId, the value sent as departid on save.
        @Override public void onResultOk(Department data) {
          deptId = data.getRid();
          deptName = data.getName();
          setTextViewWithValue(doctorDept, deptName);
        }
      };

  private final ActivityResultDispatcher<Hospital, Void, Void> hospitalActivityResultDispatcher =
      HospitalSelectActivity.RESULT_DISPATCHER_PROVIDER.provideResultDispatcher(GET_HOSPITAL);

  private final IActivityResultReceiver.SampleActivityResultReceiver<Hospital, Void, Void>
      hospitalActivityResultReceiver =
      new IActivityResultReceiver.SampleActivityResultReceiver<Hospital, Void, Void>() {
        // The name is always refreshed, but the department is cleared only when the hospital id
        // changes, because chooseDept asks for departments of hospitalId. A null hospitalId
        // becomes the string "null" here, so the first pick always counts as a change and resets
        // the department.
        @Override public void onResultOk(Hospital data) {
          hospitalName = data.getName();
          setTextViewWithValue(doctorHospital, hospitalName);
          if (!String.valueOf(hospitalId).equals(data.getId())) {
            hospitalId = data.getId();
            deptId = "";
            deptName = "";
            setTextViewWithoutValue(doctorDept);
          }
        }
      };

  /**
   * Receivers are bound in the constructor; field initializers run before the constructor body, so
   * both dispatchers and receivers already exist at this point.
   */
  public NewRegisterSuccessActivity() {
    professionalTitleActivityResultDispatcher.setReceiver(professionalTitleActivityResultReceiver);
    departmentActivityResultDispatcher.setReceiver(departmentActivityResultReceiver);
    hospitalActivityResultDispatcher.setReceiver(hospitalActivityResultReceiver);
  }

  /**
   * Picker codes go to their dispatchers, which decide themselves how to handle a non-OK result.
   * The avatar codes chain into each other: gallery, camera or photo picker leads to a crop, and
   * the crop leads to the preview.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case GET_HOSPITAL:
        hospitalActivityResultDispatcher.onActivityResult(requestCode, resultCode, data);
        break;
      case GET_TITLE:
        professionalTitleActivityResultDispatcher.onActivityResult(requestCode, resultCode, data);
        break;
      case GET_DEPT:
        departmentActivityResultDispatcher.onActivityResult(requestCode, resultCode, data);
        break;
      case REQ_GALLERY:
        // Uses only the first path from the "DATA" list. The crop writes to a fresh temp file, so
        // the gallery original is left untouched.
        if (resultCode != RESULT_OK) { return; }

        String avatarFilePathInGallery = "";
        ArrayList<String> strings = data.getStringArrayListExtra("DATA");
        if (strings != null && strings.size() > 0) {
          avatarFilePathInGallery = strings.get(0);
        }
        if (!TextUtils.isEmpty(avatarFilePathInGallery)) {
          avatarFilePath = StorageUtil.getTempCameraPicFile(this).getAbsolutePath();
          new Crop(Uri.fromFile(new File(avatarFilePathInGallery))).output(
              Uri.fromFile(new File(avatarFilePath))).asSquare().start(this);
        }
        break;
      // A camera photo is cropped in place, with input and output at the same path. A cancelled
      // capture deletes the file and clears the path, so a later save skips the avatar upload.
      case REQ_CAMERA:
        if (resultCode == RESULT_OK) {
          new Crop(Uri.fromFile(new File(avatarFilePath))).output(
              Uri.fromFile(new File(avatarFilePath))).asSquare().start(this);

        } else {
          File file = new File(avatarFilePath);
          if (file.exists()) {
            file.delete();
          }
          avatarFilePath = "";
        }
        break;
      // A successful crop shows the local file as a preview; the upload waits until save. A
      // cancelled crop removes the file and clears the path, just as a cancelled camera capture
      // does.
      case Crop.REQUEST_CROP:
        if (resultCode == RESULT_OK) {
          headPhoto.loadImageFromURL(BucketType.NONE,
              Uri.fromFile(new File(avatarFilePath)).toString(), 0);
        } else {
          File file = new File(avatarFilePath);
          if (file.exists()) {
            file.delete();
          }
          avatarFilePath = "";
        }
        break;
      // An empty or missing list returns silently, while a null first entry shows a toast instead.
      case PickConfig.PICK_REQUEST_CODE:
        // result of the photo picker
        if (data == null) {
          return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("extra_string_array_list");
        if (paths == null || paths.size() == 0) {
          return;
        }
        String albumPath = paths.get(0);
        if (albumPath == null) {
          Toast.makeText(getBaseContext(), "图片选择失败！", Toast.LENGTH_SHORT).show();
          break;
        }
        // Points avatarFilePath at the crop output instead of the album file, so uploadAvatarFile
        // sends the square copy.
        File outFile = StorageUtil.getTempCameraPicFile(getApplicationContext());
        avatarFilePath = outFile.getAbsolutePath();
        new Crop(Uri.fromFile(new File(albumPath))).output(Uri.fromFile(outFile)).asSquare().start(this);
        break;
      default:
        break;
    }
  }

  /**
   * Saving always starts with the avatar step; the profile post happens inside uploadAvatarFile
   * once the avatar is handled.
   */
  @Override public void clickMyTextViewRight() {
    super.clickMyTextViewRight();
    uploadAvatarFile();
  }

  private static final int SIZE_AVATAR = 200;
  private String photoUrl;
  /**
   * An empty value means no new avatar is pending. It is set before the camera starts or a crop
   * begins, and cleared on cancel.
   */
  private String avatarFilePath = "";

  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case REQ_CAMERA_PERMISSION:
        onCameraPermissionResult(requestCode, permissions, grantResults);
        break;
      default:
        break;
    }
  }

  /**
   * Runs after checkCameraPermission asked for the camera. A granted first result resumes the
   * capture that the menu click could not start, and an empty or denied result only shows a toast.
   */
  private void onCameraPermissionResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == REQ_CAMERA_PERMISSION) {
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        ToastUtils.makeTextOnceShow(this, "Camera授权失败");
      } else {
        chooseFromCamera();
      }
    }
  }

  /**
   * With a pending file, the profile post runs only after the upload succeeds and sets photoUrl.
   * An upload error leaves the profile unsaved. With no pending path, photoUrl stays at its
   * current value: the loaded URL in edit mode, or null in register mode. A non-empty path with no
   * file behind it starts neither branch.
   */
  private void uploadAvatarFile() {
    if (!TextUtils.isEmpty(avatarFilePath)) {
      File file = new File(avatarFilePath);
      if (file.isFile() && file.exists()) {
        HttpRequest.uploadAvatar(file, new FileUploadTask.ProgressImageListener() {
          @Override public void onPreExecute() {
            showLoadingView();
          }

          @Override public void onProgressUpdate(Integer value) {

          }

          @Override public void onSuccess(UploadResponse response) {
            // The server returns a list of stored names, and only the first becomes the avatar
            // URL.
            if (response == null || response.pname == null || response.pname.size() <= 0) {
              showToast("头像上传失败", Toast.LENGTH_SHORT);
              return;
            }
            photoUrl = response.getPname().get(0);
            Log.e("头像上传", response.getPname().get(0) + "  " + response.pname.get(0));
            uploadOtherInfo();
          }

          @Override public void onError(String errorMsg) {
            showToast("头像上传失败", Toast.LENGTH_SHORT);
          }

          @Override public void onFinish() {
            hideLoadingView();
          }
        });
      }
    } else {
      uploadOtherInfo();
    }
  }

  /**
   * Returns true only if the camera is already granted. Otherwise it starts the system request and
   * returns false, and the flow continues in onCameraPermissionResult.
   */
  private boolean checkCameraPermission() {
    boolean hasPermission = true;
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA },
          REQ_CAMERA_PERMISSION);
      hasPermission = false;
    }
    return hasPermission;
  }

  /**
   * Checks name, hospital, department and title in that order; the first missing one shows its own
   * toast and stops the save. The name is re-read from the field here so the check sees the
   * current text.
   */
  private void uploadOtherInfo() {
    doctorNameString = doctorName.getText().toString();
    if (TextUtils.isEmpty(doctorNameString)) {
      ToastUtils.makeText(this, "请输入名字");
      return;
    }
    if (TextUtils.isEmpty(hospitalId)) {
      ToastUtils.makeText(this, "请选择医院");
      return;
    }
    if (TextUtils.isEmpty(deptId)) {
      ToastUtils.makeText(this, "请选择科室");
      return;
    }
    if (TextUtils.isEmpty(titleId)) {
      ToastUtils.makeText(this, "请选择职称");
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("headphoto", photoUrl);
    params.put("name", doctorNameString.trim());
    params.put("hospitalname", hospitalName);
    params.put("titleid", titleId);
    params.put("departid", deptId);
    params.put("hospid", hospitalId);
    // Every profile save sends status "0" alongside the collected fields.
    params.put("status", String.valueOf("0"));
    httpPost(Config.getServerBaseUrl() + "/app/v1/duser", "ddatauditing", params,
        new TypeToken<DataUditingEntity>() {
        }.getType(), new HttpResponseHandler<ResponseParams<DataUditingEntity>>() {

          @Override public void onStart() {
            super.onStart();
            showLoadingView();
          }

          @Override public void onFinish() {
            super.onFinish();
            hideLoadingView();
          }

          @Override public void onSuccess(String code,
              ResponseParams<DataUditingEntity> response) {
            super.onSuccess(code, response);
            // Only code "000" counts as success; any other code shows the server's message and
            // keeps the screen open for another try.
            if ("000".equals(code)) {
              Intent intent = new Intent();
              intent.putExtra("doctorName", doctorName.getText().toString());
              intent.putExtra("doctorTitle", titleName);
              intent.putExtra("doctorHospital", hospitalName);
              intent.putExtra("doctorDept", deptName);
              intent.putExtra("doctorPhoto", photoUrl);
              setResult(RESULT_OK, intent);
              // The result intent is set in both modes, but only edit mode finishes here. Register
              // mode stays open until IM login succeeds and MainActivity opens.
              if (isRegister) {
                imLogin();
              } else {
                finish();
              }
            } else {
              Toast.makeText(NewRegisterSuccessActivity.this, response.getMsg(),
                  Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  /**
   * Logs into IM with the user id from the launch intent, the name just saved, and the phone and
   * token kept by TokenMannger. The outcome arrives in imCallBack.
   */
  private void imLogin() {
    TokenMannger tokenMannger = TokenMannger.getInstance(getApplicationContext());
    String phone = tokenMannger.getPhone();
    String token = tokenMannger.getToken();
    IMChatManager.getInstance().login(userId, doctorNameString, phone, token, imCallBack);
  }

  private String userId;

  /**
   * Edit-mode load: fills the avatar, the name and all three id/name pairs from the stored
   * profile, so saving again without changes resends the same values.
   */
  private void getDataFromServer() {
    httpPost(Config.getServerBaseUrl() + "/app/v1/duser", "ddatauditinglist", null,
        new TypeToken<UserEntityInfo>() {
        }.getType(), new HttpResponseHandler<ResponseParams<UserEntityInfo>>() {

          @Override public void onStart() {
            super.onStart();
          }

          @Override public void onFinish() {
            super.onFinish();
          }

          @Override public void onSuccess(String code,
              ResponseParams<UserEntityInfo> response) {
            super.onSuccess(code, response);
            if ("000".equals(code)) {
              UserEntityInfo entity = response.getObj();
              headPhoto.loadImageFromURL(entity.getHeadphoto());
              Log.e("头像下载", String.valueOf(entity.getHeadphoto()));
              photoUrl = entity.getHeadphoto();
              doctorNameString = entity.getName();
              // A null name becomes empty so that setText and setSelection get a valid text and
              // length.
              if (doctorNameString == null) {
                doctorNameString = "";
              }
              doctorName.setText(doctorNameString);
              // Puts the cursor after the loaded name so the user can keep typing at the end.
              doctorName.setSelection(doctorNameString.length());
              hospitalId = entity.getHospid();
              hospitalName = entity.getHospname();
              deptId = entity.getDepartid();
              deptName = entity.getDepartname();
              titleId = entity.getTitleid();
              titleName = entity.getTitlename();
              // Each label shows either the loaded value or the placeholder style, depending on
              // whether its name is empty.
              if (!TextUtils.isEmpty(hospitalName)) {
                setTextViewWithValue(doctorHospital, hospitalName);
              } else {
                setTextViewWithoutValue(doctorHospital);
              }
              if (!TextUtils.isEmpty(deptName)) {
                setTextViewWithValue(doctorDept, deptName);
              } else {
                setTextViewWithoutValue(doctorDept);
              }
              if (!TextUtils.isEmpty(titleName)) {
                setTextViewWithValue(doctorTitle, titleName);
              } else {
                setTextViewWithoutValue(doctorTitle);
              }
            }
          }
        });
  }

  /**
   * Keeps doctorNameString in step with typing; uploadOtherInfo and imLogin read this field.
   */
  private TextWatcher nameWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      doctorNameString = s.toString();
    }

    @Override public void afterTextChanged(Editable s) {

    }
  };

  private String doctorNameString;

  private String titleName;
  private String titleId;

  private String hospitalName;
  private String hospitalId;

  private String deptId;
  private String deptName;

  private static final int NAME_LENGTH = 8;

  /**
   * Tapping anywhere on the name row focuses the field and opens the soft keyboard.
   */
  private OnClickListener nameClick = new OnClickListener() {
    @Override public void onClick(View v) {
      doctorName.setFocusable(true);
      doctorName.setFocusableInTouchMode(true);
      doctorName.requestFocus();
      InputMethodManager inputManager =
          (InputMethodManager) doctorName.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.showSoftInput(doctorName, 0);
    }
  };
  private OnClickListener chooseHospital = new OnClickListener() {
    @Override public void onClick(View v) {
      ActivityCompatStarter.startActivityForResult(NewRegisterSuccessActivity.this,
          HospitalSelectActivity.INTENT_PROVIDER.provideIntent(v.getContext(), null), GET_HOSPITAL);
    }
  };
  /**
   * Departments are listed per hospital, so a hospital must be chosen first; otherwise a toast
   * asks for it.
   */
  private OnClickListener chooseDept = new OnClickListener() {
    @Override public void onClick(View v) {
      if (!TextUtils.isEmpty(hospitalId)) {
        ActivityCompatStarter.startActivityForResult(NewRegisterSuccessActivity.this,
            DepartmentActivity.INTENT_PROVIDER.provideIntent(v.getContext(), hospitalId), GET_DEPT);
      } else {
        ToastUtils.makeText(NewRegisterSuccessActivity.this, "请先选择医院");
      }
    }
  };
  private OnClickListener chooseTitle = new OnClickListener() {
    @Override public void onClick(View v) {
      ActivityCompatStarter.startActivityForResult(NewRegisterSuccessActivity.this,
          ProfessionalTitleActivity.INTENT_PROVIDER.provideIntent(v.getContext(), null),
          GET_TITLE);
    }
  };

  private OnClickListener setPhoto = new View.OnClickListener() {
    @Override public void onClick(View v) {
      showPopupMenu(v);
    }
  };

  /**
   * Styles a chosen value in darker 14sp text. setTextViewWithoutValue resets a label to the
   * lighter 12sp placeholder.
   */
  private void setTextViewWithValue(TextView tv, String hospitalName) {
    tv.setText(hospitalName);
    tv.setTextColor(Color.parseColor("#666666"));
    tv.setTextSize(14);
  }

  private void setTextViewWithoutValue(TextView tv) {
    tv.setText("未选择");
    tv.setTextColor(Color.parseColor("#999999"));
    tv.setTextSize(12);
  }

  /**
   * The listener is attached right after show(), and onMenuItemClick returns false for every item.
   * The camera item opens the camera only when the permission check passes; otherwise it waits for
   * the permission result.
   */
  private void showPopupMenu(View view) {
    PopupMenu popup = new PopupMenu(this, view);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_menu, popup.getMenu());
    popup.show();
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

      @Override public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_photo:
            chooseFromGallery();
            break;
          case R.id.action_camera:
            if (checkCameraPermission()) {
              chooseFromCamera();
            }
            break;
          default:
            break;
        }
        return false;
      }
    });
  }

  /**
   * Configures a single-pick photo picker with three columns. Its result comes back under
   * PickConfig.PICK_REQUEST_CODE.
   */
  private void chooseFromGallery() {
    new PickConfig.Builder(this)
        .pickMode(PickConfig.MODE_SINGLE_PICK)
        .spanCount(3)
        .toolbarColor(R.color.colorPrimary)
        .build();
  }

  /**
   * Stores the capture path before the photo exists, so the REQ_CAMERA case knows which file to
   * crop or delete.
   */
  private void chooseFromCamera() {
    avatarFilePath = ActivityUtils.startTakePicActivity(this, REQ_CAMERA);
  }
}
