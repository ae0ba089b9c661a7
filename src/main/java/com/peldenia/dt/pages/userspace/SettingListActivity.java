/*
 * Shows the system settings screen. initView binds each row to the activity's single onClick
 * handler, which starts the matching screen, asks the Beta upgrade SDK to check for a new version,
 * opens the app-store page, logs out, or confirms and runs a cache wipe. The cache size label is
 * filled by settingCache, which computes the size on a worker thread and posts it back to the UI
 * thread; clearApplicationCache reuses it after wiping. showCommitLoadingPage and onStop share the
 * progress dialog field. A DownloadManager path (downLoad, receiver, queryDownloadStatus,
 * installApk) enqueues a file and, when a broadcast arrives, installs the download whose id is
 * held in downloadId.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.db.ContactDao;
import com.peldenia.dt.entities.IsUpdateEntity;
import com.peldenia.dt.pages.login.LoginHelper;
import com.peldenia.dt.pages.register.NewGuideActivity;
import com.peldenia.dt.utils.CheckFolderUtil;
import com.peldenia.dt.utils.CountUtil;
import com.peldenia.utils.CacheUtils;
import com.tencent.bugly.beta.Beta;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.File;

public class SettingListActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	private RelativeLayout mInfoSettingLayout;
	private RelativeLayout mOpinionLayout;
	private RelativeLayout mAboutWeLayout;
	private RelativeLayout mEncourageLayout;
	private Button mOutLogin;
	private LinearLayout mClearCache;
	private TextView mClearCacheSize;

	private IsUpdateEntity entity;
	private Activity mActivity;
	private String TAG = getClass().getSimpleName();
	private LoginHelper loginHelper;
	private ProgressDialog progressDialog;
	private int codeVersion;
	private ContactDao contactDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CountUtil.getInstance().OnStartCount(this);
		initView();
		loginHelper = new LoginHelper(this, TAG);
		// mActivity is set only after initView, so it is non-null by the time any click reaches
		// the update-check branch.
		mActivity = this;
	}

	@Override
	protected View setMyContentView() {
		// Inflated without a parent, so the inflater does not apply the XML root's layout params.
		return getLayoutInflater().inflate(
				R.layout.userspace_setting_list_activity, null);
	}

	/**
	 * Read by receiver to look up the download; as a long field it is 0 until assigned.
	 */
	long downloadId;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		setMyActionBarTitle("系统设置");
		CountUtil.getInstance().OnEventCount(this, "module_systemset");
		mInfoSettingLayout = (RelativeLayout) findViewById(R.id.setting_info_setting);
		mInfoSettingLayout.setOnClickListener(this);
		mOpinionLayout = (RelativeLayout) findViewById(R.id.setting_ndjy);
		mOpinionLayout.setOnClickListener(this);
		mAboutWeLayout = (RelativeLayout) findViewById(R.id.setting_gywm);
		mAboutWeLayout.setOnClickListener(this);
		mEncourageLayout = (RelativeLayout) findViewById(R.id.setting_glwm);
		mEncourageLayout.setOnClickListener(this);
		mOutLogin = (Button) findViewById(R.id.setting_out_login);
		mOutLogin.setOnClickListener(this);
		mClearCache = (LinearLayout) findViewById(R.id.setting_clear_cache);
		mClearCache.setOnClickListener(this);
		mClearCacheSize = (TextView) findViewById(R.id.setting_clear_cache_size);
		RelativeLayout mUpdatePakege = (RelativeLayout) findViewById(R.id.setting_jcgx);
		mUpdatePakege.setOnClickListener(this);
		
		RelativeLayout changePassword = (RelativeLayout) findViewById(R.id.setting_login_password);
		changePassword.setOnClickListener(this);
		// An empty argument makes settingCache start a background size computation instead of
		// showing a fixed value.
		settingCache("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		CountUtil.getInstance().OnResumeCount(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CountUtil.getInstance().OnPauseCount(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog from outliving the visible window; nulling the field
		// makes the later hide in showCommitLoadingPage skip it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		// Reports the click to the analytics agent before dispatching on the view id.
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.setting_login_password :// 修改密码
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.setting_info_setting :// 设置资料
			startActivity(new Intent(this, SettingInfoShow.class));
			break;
		case R.id.setting_jcgx :// 检查更新
			if (mActivity != null) {
				// checkUpgrade runs only once onCreate has set mActivity.
				Beta.checkUpgrade();
			}
			break;
		case R.id.setting_clear_cache :
			// The first listener confirms: it closes the prompt and then starts the wipe. The
			// second listener only closes the prompt.
			showPromptDialog("是否确定清除缓存?\n可能包含一些照片和资料。","",new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					hidePromptDialog();
					clearApplicationCache();
					
				}
			},new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					hidePromptDialog();
					
				}
			});
			break;
		case R.id.setting_glwm : {
			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.makeTextOnceShow(this, "您的手机没有安装Android应用市场");
			}
			break;
		}
		case R.id.setting_ndjy : {
			startActivity(new Intent(this, SettingOpinionShow.class));
			break;
		}
		case R.id.setting_gywm : {
			startActivity(new Intent(this, SettingAboutWeShow.class));
			break;
		}
		case R.id.setting_out_login : {
			logout();
		}
			break;
		}
	}

	private void clearApplicationCache() {  
		// The dialog is shown on the UI thread before the worker starts, so it stays up for the
		// whole wipe.
		showCommitLoadingPage(true);
        new Thread(){  
            public void run() {  
                // Runs on the worker thread because it deletes files from app storage and the SD
                // path.
                CacheUtils.cleanApplicationData(getApplicationContext(),CheckFolderUtil.getSDPath());   
                runOnUiThread(new Runnable() {  
                    public void run() {  
                    	// A non-empty value makes settingCache set the label directly without
                    	// recomputing.
                    	settingCache("0.0MB");
                    	showCommitLoadingPage(false);
                        ToastUtils.makeTextOnceShow(getBaseContext(), "缓存已经清空");
                    }  
                });  
            };   
        }.start();          
    }  

	private void settingCache(String cacheSize) {
		// Empty or null input starts a worker that computes the current size and posts it to the
		// label. The label first receives the empty string below and is overwritten when the
		// result arrives. Any other input, e.g. "0.0MB", is shown as is.
		if (TextUtils.isEmpty(cacheSize)) {
			new Thread() {
				public void run() {
					final String mCacheSize = CacheUtils.getAllCacheSize(getApplicationContext(), CheckFolderUtil.getSDPath());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mClearCacheSize.setText(mCacheSize);
						}
					});
				};
			}.start();
		}
		mClearCacheSize.setText(cacheSize);
	}
	private void showCommitLoadingPage(boolean showOrHide) {
		
		if (showOrHide) {
			// The dialog is indeterminate, and its handle is stored so that the false branch and
			// onStop can dismiss it.
			progressDialog = ProgressDialog.show(this,
					"",
					"正在清除缓存", true);
		} else {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	private void logout() {
		// Clears login state through the helper, then opens the guide screen; this activity is not
		// finished here.
		loginHelper.logout();
		Intent i = new Intent();
		i.setClass(this, NewGuideActivity.class);
		startActivity(i);
	}

	@Deprecated
	private void clearOnlineStatusNotification() {
		// Sends a broadcast with a custom action; any receiver registered for that action handles
		// it.
		Intent deleteIntent = new Intent();
		deleteIntent
				.setAction("action_delete_notification");
		sendBroadcast(deleteIntent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 identify the two entries for whatever code handles context item
		// selection.
		menu.add(0, 1, 0, "退出当前账号");
		menu.add(0, 2, 0, "关闭应用");
	}

	
	/**
	 * 安装程序
	 * 
	 * @param filename
	 */
	private void installApk(String filename) {
		File file = new File(filename);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
	}

	private long downLoad(String url, String localPath, Context context,
			String title, String fileName) throws Exception {
		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = null;
		// A request is built only for a non-empty url. It disallows roaming, allows both mobile
		// and Wi-Fi, and saves the file in the public directory localPath under fileName.
		if (!TextUtils.isEmpty(url)) {
			request = new DownloadManager.Request(Uri.parse(url));

			request.setAllowedOverRoaming(false);
			request.setTitle(title);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			// 在通知栏中显示
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setDestinationInExternalPublicDir(localPath, fileName);
		}
		// Returns the id DownloadManager assigns, which is the id queryDownloadStatus later
		// filters on.
		return dm.enqueue(request);
	}

	private void installApk(File file, Context context) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// Starts the installer through the given context rather than this activity.
		context.startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the stored download and then unregisters itself, so each registration handles
			// one broadcast.
			queryDownloadStatus(downloadId);
			unregisterReceiver(receiver);
		}
	};

	private void queryDownloadStatus(long id) {
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// The id 0 is passed in the filter alongside the real one; only the first row of the
		// result is read.
		query.setFilterById(id, 0L);
		Cursor cursor = dm.query(query);
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Only a status equal to this value triggers installation, using the local filename
			// column of that row.
			if (8 == status) {
				installApk(cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
			}
		}
	}
	//下载路径
	private File getPath(){
		// Returns the shared public Downloads directory on external storage.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}
}
