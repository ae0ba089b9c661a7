/*
 * Lets the user create or edit one patient course record (type, date, remark and a grid of up to
 * 45 photos) and save it to the server. initView picks create or edit mode by whether a CourseItem
 * came in the intent. The grid adapter holds remote photo names first (networkCount of them),
 * followed by local file paths. Saving compresses only the local paths on a thread pool, uploads
 * the results, merges the returned names after the remote ones, and calls the create or edit
 * endpoint; with no local photos it goes straight to the endpoint. Server calls are RxJava
 * subscriptions run on io and observed on the main thread, and a successful create, edit or delete
 * sets RESULT_OK and finishes.
 */
package com.peldenia.dt.pages.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.view.datepicker.DatePickerDialog;
import com.norrivia.view.datepicker.DateTimePicker;
import com.peldenia.api.ResonseObserver;
import com.peldenia.compress.CompressTask;
import com.peldenia.compress.SampleSize;
import com.peldenia.compress.Save;
import com.peldenia.compress.Scale;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.RidEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.patient3.CourseItem;
import com.peldenia.dt.entities.patient3.CourseItemEdit;
import com.peldenia.dt.entities.patient3.MedicalRecord;
import com.peldenia.dt.pages.image.ImageShow;
import com.peldenia.dt.pages.image.ImageShowImpl;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;
import com.peldenia.utils.ActivityUtils;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientCaseCreateActivity extends BaseActionBarActivity {
  /**
   * A null courseItem leaves the extra out, which initView reads as create mode. relaid is always
   * stored and is read again for the create, edit and delete requests.
   */
  public static Intent getStartIntent(Context context, @Nullable CourseItem courseItem, @NonNull String relaid) {
    Intent intent = new Intent(context, PatientCaseCreateActivity.class);
    if (courseItem != null) {
      intent.putExtra(EXTRA_COURSE_ITEM_KEY, courseItem);
    }
    intent.putExtra(EXTRA_RELATIVEID_KEY, relaid);
    return intent;
  }

  private static final String EXTRA_COURSE_ITEM_KEY = CourseItem.class.getSimpleName();
  private static final String EXTRA_RELATIVEID_KEY = "relaid";

  private TextView typeValue;
  private TextView dateValue;
  private EditText remarkValue;
  private GridView pictureValue;
  private Button btnDelete;

  private CourseItem courseItem;
  private AlertDialog deleteDialog;

  private DatePickerDialog dialog;

  private PictureAdapter adapter;

  /**
   * Request body used only in create mode. Its relaid comes from the intent, and
   * createMedicalRecord fills its other fields from the views.
   */
  private final MedicalRecord medicalRecord = new MedicalRecord();

  /**
   * These codes share the switch in onActivityResult with PickConfig.PICK_REQUEST_CODE, so a new
   * code must not equal that one.
   */
  private static final int REQ_CAMERA = 1;//照相机
  private static final int REQ_TYPE_SET = 2;
  private static final int REQ_EDIT_REMARK = 3;
  /**
   * Path returned by startTakePicActivity, read back in onActivityResult when REQ_CAMERA returns
   * RESULT_OK.
   */
  private String cameraImagePath;
  private AlertDialog progressDialog;
  /**
   * progressBar and title belong to progressDialog's layout and are assigned only inside
   * initProgressDialogIfNeeded, so that method must run before either is touched.
   */
  private ProgressBar progressBar;
  private TextView title;
  private ImageShow imageShow;

  /**
   * The date picker and image viewer are built at construction, so initView and the listeners can
   * use them right away.
   */
  public PatientCaseCreateActivity() {
    dialog = DatePickerDialog.newDateInstance();
    imageShow = new ImageShowImpl();
  }

  @Override protected View setMyContentView() {
    return LayoutInflater.from(this).inflate(R.layout.activity_patient_case_create, null);
  }

  @Override protected void initView() {
    super.initView();

    setMyTextViewRight(getString(R.string.save));
    findViewById(R.id.type_layout).setOnClickListener(typeClickListener);
    typeValue = (TextView) findViewById(R.id.type_value);
    findViewById(R.id.date_layout).setOnClickListener(dateClickListener);
    dateValue = (TextView) findViewById(R.id.date_value);
    // The default date is today. Calendar.MONTH counts from zero, hence the +1 (March is stored as
    // 2 and shown as 3).
    Calendar dateAndTime = Calendar.getInstance();
    dateValue.setText(
        getString(R.string.date_format, dateAndTime.get(Calendar.YEAR), (dateAndTime.get(Calendar.MONTH) + 1),
            dateAndTime.get(Calendar.DAY_OF_MONTH)));
    findViewById(R.id.remark_layout).setOnClickListener(remarkClickListener);

    remarkValue = (EditText) findViewById(R.id.remark_value);
    remarkValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
    pictureValue = (GridView) findViewById(R.id.picture_value);
    adapter = new PictureAdapter();
    final DisplayMetrics dm = getResources().getDisplayMetrics();
    // Cell side is (screen width minus 38dp) / 4. For example, 1080px at density 3 gives (1080 -
    // 114) / 4 = 241px, and this is the decode size for every grid image.
    int gridWidth = (int) ((dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f,
        dm)) / 4f);
    final ResizeOptions imageSize = new ResizeOptions(gridWidth, gridWidth);
    adapter.setItemImageSize(imageSize);
    pictureValue.setAdapter(adapter);
    pictureValue.setOnItemClickListener(itemClickListener);

    btnDelete = (Button) findViewById(R.id.btn_delete);
    btnDelete.setOnClickListener(deleteClickListener);
    imageShow.registerListener(listener);
    courseItem = getIntent().getParcelableExtra(EXTRA_COURSE_ITEM_KEY);
    // In create mode the new item is seeded with the shown date, an empty photo list and an empty
    // remark, so isChanged starts out false. The type is filled in later by getCourseTypeList.
    if (courseItem == null) {
      courseItem = new CourseItem();
      courseItem.setDate(String.valueOf(dateValue.getText()));
      courseItem.setPhotos(new ArrayList<String>());
      courseItem.setRemark("");
      setMyActionBarTitle(getString(R.string.create_patient_case));
      medicalRecord.setRelaid(getIntent().getStringExtra(EXTRA_RELATIVEID_KEY));
      btnDelete.setVisibility(View.GONE);
      getCourseTypeList();
    } else {
      setMyActionBarTitle(getString(R.string.edit_patient_case));
      typeValue.setText(courseItem.getType());
      dateValue.setText(courseItem.getDate());
      remarkValue.setText(courseItem.getRemark());
      int length = remarkValue.getText().length();
      // Puts the caret after the existing remark text.
      remarkValue.setSelection(length);
      // In edit mode every incoming photo is remote, so networkCount equals their number. With 3
      // photos, networkCount is 3 and local additions start at index 3.
      if (courseItem.getPhotos() != null) {
        adapter.getPictures().addAll(courseItem.getPhotos());
        adapter.setNetworkCount(courseItem.getPhotos().size());
      } else {
        courseItem.setPhotos(new ArrayList<String>());
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded first for every request and result code, so the image viewer can handle its own
    // results.
    imageShow.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case REQ_CAMERA:
          // The contains check keeps the same camera path from being added twice.
          if (!adapter.getPictures().contains(cameraImagePath)) {
            adapter.getPictures().add(cameraImagePath);
            adapter.notifyDataSetChanged();
          }
          break;
        case PickConfig.PICK_REQUEST_CODE:
          //相册多选结果
          ArrayList<String> list = data.getStringArrayListExtra("extra_string_array_list");
          if (list != null && list.size() > 0) {
            adapter.getPictures().addAll(list);
          }
          adapter.notifyDataSetChanged();
          break;
        case REQ_TYPE_SET:
          typeValue.setText(data.getStringExtra("result"));
          // Clears any error left on the type field once a type has been chosen.
          typeValue.setError(null);
          break;
        case REQ_EDIT_REMARK:
          remarkValue.setText(data.getStringExtra("text"));
          break;
        default:
          break;
      }
    }
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores only a non-empty list; otherwise the list built by initView stays. The count is
    // restored with the list because it marks where remote entries end.
    if (savedInstanceState != null) {
      List<String> pictures = savedInstanceState.getStringArrayList("arrays");
      if (pictures != null && !pictures.isEmpty()) {
        adapter.getPictures().clear();
        adapter.getPictures().addAll(pictures);
        adapter.setNetworkCount(savedInstanceState.getInt("networkCount"));
      }
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list and networkCount are saved together; the split index is meaningless without the
    // matching list.
    outState.putStringArrayList("arrays", adapter.getPictures());
    outState.putInt("networkCount", adapter.getNetworkCount());
  }

  @Override public void clickMyTextViewRight() {
    // The unsaved local paths are the tail after the remote entries. For example, networkCount 2
    // with 5 pictures compresses entries 2 to 4. subList is a view of the adapter list, not a
    // copy.
    final List<String> picturePaths = adapter.getPictures()
        .subList(adapter.getNetworkCount(), adapter.getPictures().size());
    if (picturePaths.size() > 0) {
      new CompressTask(new SampleSize(2048), new Scale(1920, 1080), new Save(this, 400 * 1024)) {
        @Override protected void onPreExecute() {
          super.onPreExecute();
          // initProgressDialogIfNeeded must come before the progressBar and title calls, because
          // it is what assigns them.
          initProgressDialogIfNeeded().show();
          progressBar.setMax(picturePaths.size());
          title.setText("图片压缩进度");
        }

        @Override protected void onPostExecute(List<String> strings) {
          super.onPostExecute(strings);
          initProgressDialogIfNeeded().dismiss();
          List<File> files = new ArrayList<>();
          // Turns the compressed output paths into Files. If there are any, the upload starts and
          // progressImageListener carries the flow on.
          for (int i = 0; i < strings.size(); i++) {
            files.add(new File(strings.get(i)));
          }
          if (files.size() > 0) {
            HttpRequest.uploadMedicalImg(files, progressImageListener);
          }
        }

        @Override protected void onProgressUpdate(Integer... values) {
          super.onProgressUpdate(values);
          progressBar.setProgress(values[0]);
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
          picturePaths.toArray(new String[picturePaths.size()]));
    } else if (!TextUtils.isEmpty(courseItem.getCourseid())) {
      editMedicalRecord(adapter.getPictures());
    } else {
      createMedicalRecord(null);
    }
  }

  @Override public void clickMyLeftView() {
    // If anything differs from courseItem, the user chooses between the full save flow and leaving
    // through the base class.
    if (isChanged()) {
      showPromptDialog("是否保存", "病程信息已经修改", new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          VdsAgent.onClick(this, v);
          clickMyTextViewRight();
        }
      }, new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          VdsAgent.onClick(this, v);
          superClickMyLeftView();
        }
      });
    } else {
      superClickMyLeftView();
    }
  }

  /**
   * Compares type, date, remark and then the photo list against courseItem, stopping at the first
   * difference. String.valueOf turns a null field into "null". The list comparison is element by
   * element and in order.
   */
  private boolean isChanged() {
    boolean isChanged = false;
    if (courseItem != null) {
      isChanged = !String.valueOf(typeValue.getText()).equals(String.valueOf(courseItem.getType()));
      if (!isChanged) {
        isChanged = !String.valueOf(dateValue.getText()).equals(String.valueOf(courseItem.getDate()));
        if (!isChanged) {
          isChanged = !String.valueOf(remarkValue.getText()).equals(String.valueOf(courseItem.getRemark()));
          if (!isChanged) {
            isChanged = !adapter.getPictures().equals(courseItem.getPhotos());
          }
        }
      }
    }
    return isChanged;
  }

  /**
   * Gives the anonymous listener in clickMyLeftView a route to the base behaviour, which the
   * override would otherwise intercept.
   */
  private void superClickMyLeftView() {
    super.clickMyLeftView();
  }

  /**
   * Runs only in create mode, to supply a default type.
   */
  private void getCourseTypeList() {
    showLoadingView();
    addSubscription(PatientDao.coursetypelist()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(resonseObserver));
  }

  //region Create病程
  private void createMedicalRecord(List<String> pictureUrls) {
    medicalRecord.setType(String.valueOf(typeValue.getText()));
    medicalRecord.setDate(String.valueOf(dateValue.getText()));
    medicalRecord.setRemark(String.valueOf(remarkValue.getText()));
    // Joins the names with commas and drops the trailing one: ["a","b"] becomes "a,b," and then
    // "a,b". A null or empty list leaves photos unset.
    if (pictureUrls != null && pictureUrls.size() > 0) {
      StringBuilder photos = new StringBuilder();
      for (String url : pictureUrls) {
        photos.append(url).append(",");
      }
      medicalRecord.setPhotos(photos.substring(0, photos.length() - 1));
    }
    showLoadingView();
    addSubscription(PatientDao.createmedicalrecord(medicalRecord)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(createResonseObserver));
  }

  private ResonseObserver<RidEntity> createResonseObserver = new ResonseObserver<RidEntity>() {
    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable e) {
      super.onError(e);
      hideLoadingView();
    }

    @Override public void onNext(RidEntity patientMedical) {
      hideLoadingView();
      // Stores the returned rid on the record, then reports success and closes.
      medicalRecord.setRelaid(patientMedical.rid);
      setResult(Activity.RESULT_OK);
      finish();
    }
  };
  //endregion

  //region Edit病程
  private void editMedicalRecord(List<String> pictureUrls) {
    // Writes the view values into courseItem itself; pictureUrls replaces its whole photo list.
    courseItem.setType(String.valueOf(typeValue.getText()));
    courseItem.setDate(String.valueOf(dateValue.getText()));
    courseItem.setRemark(String.valueOf(remarkValue.getText()));
    courseItem.setPhotos(pictureUrls);

    // Wraps the updated item in an edit request, with relaid taken from the intent.
    CourseItemEdit patientMedical = new CourseItemEdit(courseItem);
    patientMedical.setRelaId(getIntent().getStringExtra(EXTRA_RELATIVEID_KEY));

    showLoadingView();
    addSubscription(PatientDao.editmedicalrecord(patientMedical)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(editResonseObserver));
  }

  private ResonseObserver<EmptyEntity> editResonseObserver = new ResonseObserver<EmptyEntity>() {
    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable e) {
      super.onError(e);
      hideLoadingView();
    }

    @Override public void onNext(EmptyEntity emptyEntity) {
      hideLoadingView();
      setResult(Activity.RESULT_OK);
      finish();
    }
  };
  //endregion

  private ResonseObserver<List<String>> resonseObserver = new ResonseObserver<List<String>>() {
    @Override public void onCompleted() {
      hideLoadingView();
    }

    @Override public void onError(Throwable e) {
      super.onError(e);
      hideLoadingView();
    }

    @Override public void onNext(List<String> stringList) {
      if (stringList != null && stringList.size() > 0) {
        // The first returned type becomes the default. It is also written to courseItem so
        // isChanged does not treat the default as a user change. A null or empty list leaves the
        // type blank.
        typeValue.setText(stringList.get(0));
        courseItem.setType(stringList.get(0));
      }
    }
  };

  /**
   * 初始化进度对话框（仅首次创建）
   */
  private AlertDialog initProgressDialogIfNeeded() {
    // Built once and reused for both the compression and upload phases. It is not cancelable, so
    // it cannot be dismissed mid-way.
    if (progressDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
      builder.setCancelable(false);
      View view = LayoutInflater.from(this).inflate(R.layout.layout_progress, null);
      builder.setView(view);
      title = (TextView) view.findViewById(R.id.title);
      progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
      progressDialog = builder.create();
    }
    return progressDialog;
  }

  private View.OnClickListener typeClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      // Passes the current type to the selection screen. The choice comes back under REQ_TYPE_SET.
      Intent intent = PatientCaseTypeSelectActivity.getStartIntent(v.getContext(), String.valueOf(typeValue.getText()));
      startActivityForResult(intent, REQ_TYPE_SET);
    }
  };

  private View.OnClickListener dateClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      // The picker opens on the shown date. If parsing with DATE_FORMAT_3 fails, it falls back to
      // the current time.
      long timeInMillis = System.currentTimeMillis();
      try {
        if (courseItem != null) {
          timeInMillis = DateUtils.DATE_FORMAT_3.get().parse(String.valueOf(dateValue.getText())).getTime();
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      dialog.setTimeDetail(timeInMillis);
      dialog.setOnDateTimeChangedListener(dateTimeChangedListener);
      FragmentManager fragmentManager = getSupportFragmentManager();
      // A DialogFragment is shown through VdsAgent; any other picker type is shown directly.
      if (!(dialog instanceof DialogFragment)) {
        dialog.show(fragmentManager, "dateDialog");
      } else {
        VdsAgent.showDialogFragment((DialogFragment) dialog, fragmentManager, "dateDialog");
      }
    }
  };

  private DateTimePicker.OnDateTimeChangedListener dateTimeChangedListener =
      new DateTimePicker.OnDateTimeChangedListener() {
        @Override public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, long second) {
          // Writes the picked date back using the same date_format string as initView.
          dateValue.setText(getString(R.string.date_format, year, month, day));
        }
      };

  private View.OnClickListener remarkClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      remarkValue.requestFocus();
    }
  };

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      VdsAgent.onItemClick(this,parent,view,position,id);
      // Positions below the picture count are photos; the one just past the end is the add cell.
      if (position < adapter.getPictures().size()) {
        //查看已有图片
        showImageClickMenu(view, position);
      } else {
        showAddImageClickMenu(view);
      }
    }
  };

  private void showImageClickMenu(View view, int position) {
    // The viewer gets networkCount so it can tell remote entries from local ones. Its edited list
    // comes back through listener.
    imageShow.showImages(this, adapter.getPictures(), position, adapter.getNetworkCount());
  }

  private ImageShow.Listener listener = new ImageShow.Listener() {
    // Replaces the whole list and count with the viewer's result, then redraws the grid.
    @Override public void onRes(ArrayList<String> arrayList, int networkCount) {
      adapter.getPictures().clear();
      adapter.getPictures().addAll(arrayList);
      adapter.setNetworkCount(networkCount);
      adapter.notifyDataSetChanged();
    }

    @Override public void onCancel() {
    }
  };

  private void showAddImageClickMenu(View view) {
    PopupMenu popMenu = new PopupMenu(this, view);
    getMenuInflater().inflate(R.menu.photo_menu, popMenu.getMenu());
    popMenu.setOnMenuItemClickListener(menuItemClickListener);
    VdsAgent.showPopupMenu(popMenu);
  }

  private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
    @Override
    @Instrumented
    public boolean onMenuItemClick(MenuItem item) {
      VdsAgent.onMenuItemClick(this, item);
      switch (item.getItemId()) {
        case R.id.action_photo:
          chooseFromGallery();
          break;
        case R.id.action_camera:
          chooseFromCamera();
          break;
        default:
          break;
      }
      VdsAgent.handleClickResult(new Boolean(false));
      return false;
    }
  };

  private void chooseFromGallery() {
    // At most 45 photos in total and 9 per pick. With 40 held the limit is 5; with 10 held it is
    // 35, capped to 9. The add cell only exists below 45 photos, so the limit is at least 1.
    int capacity = 45;
    int selectCount = capacity - adapter.getPictures().size();
    final PickConfig.Builder builder = new PickConfig.Builder(this).pickMode(PickConfig.MODE_MULTIP_PICK);
    if (selectCount > 9) {
      selectCount = 9;
    }
    // The picked paths are read in onActivityResult under PickConfig.PICK_REQUEST_CODE.
    builder.maxPickSize(selectCount).spanCount(3).toolbarColor(R.color.colorPrimary).build();
  }

  private void chooseFromCamera() {
    // Keeps the path returned by startTakePicActivity; onActivityResult adds it to the grid on
    // RESULT_OK.
    cameraImagePath = ActivityUtils.startTakePicActivity(this, REQ_CAMERA);
  }

  private View.OnClickListener deleteClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      initDeleteDialogIfNeeded();
      deleteDialog.show();
    }
  };

  /**
   * Built lazily once. Its buttons live inside the custom layout, so they are wired here rather
   * than through the builder.
   */
  private void initDeleteDialogIfNeeded() {
    if (deleteDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
      View v = getLayoutInflater().inflate(R.layout.layout_patient_case_item_delete_dialog, null);
      v.findViewById(R.id.positive_button).setOnClickListener(deleteDialogPositiveClickListener);
      v.findViewById(R.id.negative_button).setOnClickListener(deleteDialogNegativeClickListener);
      deleteDialog = builder.setView(v).create();
    }
  }

  private View.OnClickListener deleteDialogPositiveClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      if (courseItem != null) {
        // Deletes using relaid and the item's course id. onNext marks RESULT_OK and onCompleted
        // closes the screen.
        addSubscription(PatientDao.removecourse(getIntent().getStringExtra(EXTRA_RELATIVEID_KEY), courseItem.getCourseid())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResonseObserver<EmptyEntity>() {
                @Override
                public void onCompleted() {
                    finish();
                }

                @Override
                public void onNext(EmptyEntity emptyEntity) {
                    setResult(Activity.RESULT_OK);
                }
            }));
      }
    }
  };

  private View.OnClickListener deleteDialogNegativeClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      deleteDialog.dismiss();
    }
  };

  /**
   * Holds [0, networkCount) remote names followed by [networkCount, size) local file paths, plus
   * one trailing add cell.
   */
  private static class PictureAdapter extends BaseAdapter {
    /**
     * Fresco resource URI for the add icon, built from its drawable id.
     */
    private final String addImage = String.format("res:///%s", R.drawable.icon_add_image);
    private final ArrayList<String> pictures = new ArrayList<String>();
    private int networkCount = 0;
    private ResizeOptions itemImageSize;

    @Override public int getCount() {
      // Adds one cell for "add" while there are fewer than 45 pictures. 3 pictures give 4 cells;
      // 45 give 45 cells and no add cell.
      return pictures.size() < 45 ? pictures.size() + 1 : 45;
    }

    @Override public String getItem(int position) {
      // Valid only below pictures.size(); the add cell's position has no item.
      return pictures.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // Reuses recycled rows and keeps the image view in the row's tag, so findViewById runs only
      // once per row.
      if (convertView == null) {
        convertView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_patient_case_create_image_item, parent,
                false);
        holder = new ViewHolder();
        holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      //网络图片
      if (position < networkCount) {
        // Remote names load through displayImagePrivate. Local paths are turned into file URIs
        // before loading.
        FrescoImageLoader.displayImagePrivate(holder.imageView, getItem(position), itemImageSize, itemImageSize);
      } else if (position < pictures.size()) {
        FrescoImageLoader.displayImageNone(holder.imageView, Uri.fromFile(new File(getItem(position))).toString(),
            itemImageSize);
      } else {
        FrescoImageLoader.displayImageNone(holder.imageView, addImage, itemImageSize);
      }

      return convertView;
    }

    /**
     * Returns the live list. Callers change it in place and then call notifyDataSetChanged.
     */
    public ArrayList<String> getPictures() {
      return pictures;
    }

    public void setNetworkCount(int networkCount) {
      this.networkCount = networkCount;
    }

    public int getNetworkCount() {
      return networkCount;
    }

    public void setItemImageSize(ResizeOptions imageSize) {
      this.itemImageSize = imageSize;
    }
  }

  static class ViewHolder {
    SimpleDraweeView imageView;
  }

  private FileUploadTask.ProgressImageListener progressImageListener = new FileUploadTask.ProgressImageListener() {
    @Override public void onPreExecute() {
      // title and progressBar are already set here, because compression's onPreExecute built the
      // dialog before the upload started.
      title.setText("图片上传进度");
      progressBar.setMax(100);
      initProgressDialogIfNeeded().show();
    }

    @Override public void onProgressUpdate(Integer progress) {
      Log.d("progress", "progress:" + progress);
      progressBar.setProgress(progress);
    }

    @Override public void onSuccess(UploadResponse uploadResponse) {
      // In edit mode the existing remote names are put in front of the uploaded ones to keep their
      // order. For example, [n1,n2,p3] with networkCount 2 and upload result [u3] becomes
      // [n1,n2,u3]. Create mode uses the uploaded names alone.
      if (!TextUtils.isEmpty(courseItem.getCourseid())) {
        if (adapter.getNetworkCount() > 0) {
          uploadResponse.getPname()
              .addAll(0, adapter.getPictures().subList(0, adapter.getNetworkCount()));
        }
        editMedicalRecord(uploadResponse.getPname());
      } else {
        createMedicalRecord(uploadResponse.getPname());
      }
    }

    @Override public void onError(String errMessage) {
      // Shows the server message and closes the dialog. Nothing is saved, and the user can press
      // save again.
      ToastUtils.makeText(PatientCaseCreateActivity.this, errMessage);
      initProgressDialogIfNeeded().dismiss();
    }

    @Override public void onFinish() {
      initProgressDialogIfNeeded().dismiss();
    }
  };
}
