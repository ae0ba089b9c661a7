/*
 * Shows the online statuses the user can pick from, with two fixed action rows below them. On
 * creation it takes the selected title from the launching intent, or first asks IMChatManager for
 * the current status, and then loads the status list into dataList and refreshes both adapters.
 * The status rows sit in a nested ListView inside the header of the outer ListView. Tapping a row
 * sends that status to the server and, on success, returns it to the caller and finishes.
 * selectRespTitle is shared state that decides which rows are drawn as checked.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevio.im.IMChatManager;
import com.torbevio.im.entity.OnlineStatus;
import com.torbevio.im.entity.StatusResponse;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.ServiceOpenStatusEntity;
import com.peldenia.dt.pages.team.TeamRelatedActivity;

import dt.peldenia.com.basemodule.util.NetworkUtil;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的状态界面
 * 使用listview的headerview来实现标题内容和操作内容
 *
 */
public class MyStatusActivity extends BaseActionBarActivity {

	private ListView listView;
	private MyAdapter adapter;
	private MyHeaderAdapter headerAdapter;
	/**
	 * Intent extra keys: ARG_STATUS_TITLE is read as the preselected title, and ARG_STATUS carries
	 * the chosen OnlineStatus back in the result intent.
	 */
	public static String ARG_STATUS_TITLE = "arg_title";
	public static String ARG_STATUS= "arg_status";
	/**
	 * Title of the status that counts as selected, taken from the intent or the server;
	 * MyHeaderAdapter.setData compares each row against it.
	 */
	private String selectRespTitle;
	/**
	 * Creates an empty list on first use, so the adapters can call size() and get() before any
	 * data arrives; until then the header list reports 0 rows.
	 */
	public List<OnlineStatus> getDataList() {
		if (dataList == null) {
			dataList = new ArrayList<OnlineStatus>();
		}
		return dataList;
	}

	/**
	 * A null list is ignored and the old one kept. Otherwise the given list object itself is
	 * stored and both adapters are refreshed, which needs initListView to have run because
	 * headerAdapter and adapter are dereferenced here.
	 */
	public void setDataList(List data) {
		if (data != null) {
			dataList = data;
			headerAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		}
	}

	private List<OnlineStatus> dataList;
    private ServiceOpenStatusEntity serviceOpenStatusEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only starts the load; the results arrive later through IMChatManager callbacks.
		getDataFromServer();
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.my_status_layout, null);

	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("我的状态");
        // The entity passed under "DATA" is kept only to forward it to SelectServiceActivity from
        // the first fixed row.
        serviceOpenStatusEntity = (ServiceOpenStatusEntity)getIntent().getParcelableExtra("DATA");
		initListView();
	}

	private void initListView() {
		View mHeader = getLayoutInflater().inflate(R.layout.status_list_header,
				null);
		ListView headerListView = (ListView) mHeader
				.findViewById(R.id.status_listview);
		headerAdapter = new MyHeaderAdapter();
		headerListView.setAdapter(headerAdapter);

		listView = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, which older Android releases require for header
		// views.
		listView.addHeaderView(mHeader);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// The listener sits on the inner list, so position indexes dataList directly with no
		// header offset.
		headerListView.setOnItemClickListener(mHeaderItemClickListener);
	}

    private void getDataFromServer(){
        //先取自己的状态，拿到之后，紧接着获取详细状态列表
        selectRespTitle = getIntent().getStringExtra(ARG_STATUS_TITLE);
        // A missing or empty title extra means the current status must be fetched first; otherwise
        // the list is loaded at once using the title from the intent.
        if(selectRespTitle==null ||selectRespTitle.equals("")){
            getMyStatus();
        }else{
            getStatusList();
        }
    }

	private void getMyStatus() {
		showLoadingView();
		// Every failure exit hides the loading view. On success it stays up, because getStatusList
		// shows it again and hides it when it finishes.
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			hideLoadingView();
			ToastUtils.makeText(getApplicationContext(), "网络连接失败~~");
			return;
		}
		IMChatManager.getInstance()
				.getCurrentOnlineSataus(new IMChatManager.GetOnlineStatusCallBack() {
					@Override
					public void onSuccess(StatusResponse mStatusResponse) {
						// Success needs a non-null response, the code "000" and a non-empty title;
						// anything else is handled like onFailed.
						if (mStatusResponse != null
								&& "000".equals(mStatusResponse.getCode())
								&& !TextUtils.isEmpty(mStatusResponse
										.getRespTitle())) {
							selectRespTitle = mStatusResponse
									.getRespTitle();
							// 再从服务器拉数据
							getStatusList();
						} else {
							hideLoadingView();
							showToast("获取状态失败，请稍后再试", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailed() {
						hideLoadingView();
						showToast("获取状态失败，请稍后再试", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 获取状态列表
	 */
	private void getStatusList() {
		showLoadingView();
		IMChatManager.getInstance().getOnlineStatusList(new IMChatManager.GetOnlineListCallBack() {
			@Override
			public void onSuccess(List<OnlineStatus> onlineStatusList) {
				hideLoadingView();
	 			// A null list is ignored by setDataList, so the loading view hides but the rows
	 			// stay as they were.
	 			setDataList(onlineStatusList);

			}

			@Override
			public void onFailed() {
				hideLoadingView();
				showToast("获取状态列表失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 设置我的状态
	 */
	private void setMyStatus(final OnlineStatus onlineStatus) {
		// On success a toast shows the chosen title, the status is returned under ARG_STATUS with
		// RESULT_OK, and the activity closes. On failure it stays open with a toast.
		showLoadingView();
		IMChatManager.getInstance().setOnlineSataus(onlineStatus, new IMChatManager.SetOnlineStatusCallBack() {
			@Override
			public void onSuccess() {
				hideLoadingView();
				showToast("您的状态已设置为：" + onlineStatus.getRespTitle(), Toast.LENGTH_SHORT);

				//回退，并且设置返回值
				setResult(RESULT_OK, new Intent().putExtra(ARG_STATUS, onlineStatus));
				finish();
			}

			@Override
			public void onFailed() {
				hideLoadingView();
				showToast("设置状态失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		});
	}


	private AdapterView.OnItemClickListener mHeaderItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Null entries in the list are skipped and do nothing when tapped.
			final OnlineStatus onlineStatus = getDataList().get(position);
			if (onlineStatus != null) {
				setMyStatus(onlineStatus);
			}

		}
	};


	// header适配器
	public class MyHeaderAdapter extends BaseAdapter {
		/**
		 * These fields hold the row that the current getView call is building; setData reads them,
		 * so they must be assigned before it is called.
		 */
		private TextView textViewStatus;
		private ImageView imageViewCheckBox;
		private TextView textViewReply;

		@Override
		public int getCount() {
			return getDataList().size();
		}

		@Override
		public Object getItem(int position) {
			return getDataList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused. An empty
			// auto-reply gives the plain list_my_status row; otherwise list_my_status_reply is
			// used and the reply text is shown too.
			View view;
			final String respContents = getDataList().get(position).getRespContents(); // 自动回复内容
			if (TextUtils.isEmpty(respContents)) {
				view = getLayoutInflater()
						.inflate(R.layout.list_my_status, null);
				imageViewCheckBox = (ImageView) view
						.findViewById(R.id.imageView_checkBox);
				textViewStatus = (TextView) view
						.findViewById(R.id.textView_status);
				setData(getDataList().get(position));
			} else {
				view = getLayoutInflater().inflate(
						R.layout.list_my_status_reply, null);
				imageViewCheckBox = (ImageView) view
						.findViewById(R.id.imageView_checkBox);
				textViewStatus = (TextView) view
						.findViewById(R.id.textView_status);
				textViewReply = (TextView) view
						.findViewById(R.id.textView_reply);
				setData(getDataList().get(position));
				textViewReply.setText(respContents);
				textViewReply.setSelected(true);
			}
			// Only the last row hides its divider; with 3 statuses, only position 2 loses it.
			if (position == getDataList().size() - 1) {
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			}

			return view;
		}

		/**
		 * When selectRespTitle is set, this writes the choice back into each OnlineStatus: "1" for
		 * every entry whose title matches it and "0" for the rest. When it is empty, each entry's
		 * existing isChosen value is used unchanged.
		 */
		private void setData(OnlineStatus data) {

			if (!TextUtils.isEmpty(selectRespTitle)) {
				if (selectRespTitle.equals(data.getRespTitle())) {
					data.setIsChosen("1");
				} else {
					data.setIsChosen("0");
				}
			}

			String isChosen = data.getIsChosen(); // 是否选中
			if ("1".equals(isChosen)) {
				imageViewCheckBox
						.setImageResource(R.drawable.ic_state_checked);
			} else {
				imageViewCheckBox
						.setImageResource(R.drawable.ic_state_unchecked);
			}
			textViewStatus.setText(data.getRespTitle());
		}
	}

	/**
	 * 带简单通知的ListView
	 */
	public class MyAdapter extends BaseAdapter {
		private ImageView imageViewCheckBox;
		private TextView textViewReply;
		private TextView textViewStatus;

		@Override
		public int getCount() {
			// Always two fixed rows that do not depend on dataList; getItem returns null for both.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 0 is the consultation notice. Tapping it opens SelectServiceActivity with the
			// entity under "DATA" and then finishes this activity.
			if (position == 0) {
				convertView = getLayoutInflater().inflate(
						R.layout.my_status_notify, null);
				textViewReply = (TextView) convertView
						.findViewById(R.id.textView_reply);
				imageViewCheckBox = (ImageView) convertView
						.findViewById(R.id.imageView_checkBox);
				textViewStatus = (TextView) convertView
						.findViewById(R.id.textView_status);
				imageViewCheckBox.setImageResource(R.drawable.ic_notify);
				textViewStatus.setText("咨询服务通知");
				textViewReply.setText("通知所有患者，现在可以进行咨询服务");
				convertView.findViewById(R.id.my_status_divider).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.rl_root).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
                                intent.setClass(MyStatusActivity.this, SelectServiceActivity.class);
                                intent.putExtra("DATA",serviceOpenStatusEntity);
								startActivityForResult(intent,7979);
								finish();
							}
						});
			}
			// Row 1 is team mode and shows no divider. Tapping it opens TeamRelatedActivity and
			// finishes this activity.
			if (position == 1) {
				convertView = getLayoutInflater().inflate(
						R.layout.my_status_notify, null);
				textViewReply = (TextView) convertView
						.findViewById(R.id.textView_reply);
				imageViewCheckBox = (ImageView) convertView
						.findViewById(R.id.imageView_checkBox);
				textViewStatus = (TextView) convertView
						.findViewById(R.id.textView_status);
				imageViewCheckBox.setImageResource(R.drawable.ic_team_mode);
				textViewStatus.setText("团队接单模式");
				textViewReply.setText("你现在没有空闲咨询，可让团队进行接单");
				convertView.findViewById(R.id.my_status_divider).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.rl_root).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(
										MyStatusActivity.this,
										TeamRelatedActivity.class));
								finish();
							}
						});
			}
			// Only positions 0 and 1 assign convertView, and getCount limits the list to exactly
			// those.
			return convertView;
		}
	}

}
