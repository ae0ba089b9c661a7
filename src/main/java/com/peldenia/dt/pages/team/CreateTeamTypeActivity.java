/*
 * Loads the available team types from the server and lists each one with its name, its description
 * and a bundled icon chosen by type number. Tapping a row opens CreateTeamTypeDescActivity for
 * that type. Type 4 first asks the server through dteamapply and opens the description only when
 * the reply code is "000". The adapter reads the list field directly, so onNext swaps the whole
 * list and then calls notifyDataSetChanged to redraw.
 */
package com.peldenia.dt.pages.team;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.http.ResultResponse;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.TeamDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.CreateTeamEntity;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.widgets.CustomImageView;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择团队类型
 */
public class CreateTeamTypeActivity extends BaseActionBarActivity {
	/**
	 * Extra key matching the "team_type" key that CreateTeamThridActivity reads.
	 */
	public static final String TEAM_TYPE = "team_type";
	/**
	 * Server type codes switched on in onItemClick; the adapter's icon switch uses the same
	 * numbers, 1 to 4.
	 */
	public static final int TEAM_TYPE_FOLLOWUP = 1;
	public static final int TEAM_TYPE_SERVICE = 2;
	public static final int TEAM_TYPE_COMMINICATE = 3;
	public static final int TEAM_TYPE_CONSULATION = 4;
	private ListView mListView;
	private MyAdapter mAdapter;

	/**
	 * Starts empty so the adapter reports zero rows until the request returns; it is replaced in
	 * onNext, not appended to.
	 */
	private List<CreateTeamEntity> list;

	@Override
	protected View setMyContentView() {
		return LayoutInflater.from(this).inflate(R.layout.team_create_type_atc, null);
	}

	@Override
	protected void initView() {
		super.initView();
		ActivityManager.getInstance().pushOneActivity(this);
		setMyActionBarTitle("选择团队类型");
		list = new ArrayList<>();
		mAdapter = new MyAdapter();
		mListView = (ListView) findViewById(R.id.team_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		getData();
	}

	private void getData() {
		// The loading view is hidden in onError or onNext, since onCompleted does nothing. A null
		// result keeps the current list.
		showLoadingView();
		addSubscription(TeamDao.dteamtype().subscribe(new ResonseObserver<List<CreateTeamEntity>>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				hideLoadingView();
			}

			@Override
			public void onNext(List<CreateTeamEntity> createTeamEntities) {
				if (createTeamEntities != null) {
					list = createTeamEntities;
					mAdapter.notifyDataSetChanged();
				}
				hideLoadingView();
			}
		}));
	}



	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the same list the adapter shows, so the position maps directly to the tapped
			// entity.
			CreateTeamEntity data = list.get(position);
			if (data != null) {
				int type = data.getType();
				// Types 1 to 3 and any unknown type open the description page directly; only type
				// 4 is checked with the server first.
				switch (type) {
					case TEAM_TYPE_FOLLOWUP:
					case TEAM_TYPE_SERVICE:
					case TEAM_TYPE_COMMINICATE:
						CreateTeamTypeDescActivity.startDescActivity(CreateTeamTypeActivity.this, data);
						break;
					case TEAM_TYPE_CONSULATION:
						checkCreateConsultationPermission(data);
						break;
					default:
						CreateTeamTypeDescActivity.startDescActivity(CreateTeamTypeActivity.this, data);
						break;
				}

			}
		}
	};

	/**
	 * Asks the server whether this user may create a type 4 team. Code "000" opens the description
	 * page; any other code logs the message and shows it as a toast.
	 */
	private void checkCreateConsultationPermission(final CreateTeamEntity data) {
		if (data != null) {
			showLoadingView();
			addSubscription(TeamDao.dteamapply().subscribe(new ResonseObserver<ResultResponse<EmptyEntity>>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					hideLoadingView();
				}

				@Override
				public void onNext(ResultResponse<EmptyEntity> resultResponse) {
					if ("000".equals(resultResponse.code)) {
						CreateTeamTypeDescActivity.startDescActivity(CreateTeamTypeActivity.this, data);
					} else {
						LogDebug.e(resultResponse.msg);
						ToastUtils.makeTextOnceShow(CreateTeamTypeActivity.this, resultResponse.msg);
					}
					hideLoadingView();
				}
			}));
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;// 声明一个ViewHolder对象
			// Row views are reused: a new view is inflated only when convertView is null, and its
			// holder is stored in the tag so recycled rows skip the findViewById calls.
			if (convertView == null) {// 如果是第一次加载，即缓存中没有数据
				holder = new ViewHolder();// 实例化ViewHolder对象
				convertView = getLayoutInflater().inflate(R.layout.item_team_create, null);
				holder.imageView = (CustomImageView) convertView.findViewById(R.id.team_create_image);
				holder.tvName = (TextView) convertView.findViewById(R.id.team_create_name);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.team_create_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CreateTeamEntity data = list.get(position);
			holder.tvName.setText(data.getName());
			holder.tvDesc.setText(data.getDesc());
			// resId stays 0 for types outside 1 to 4.
			int resId = 0;
			switch (data.getType()) {
				case 1:
					resId = R.drawable.create_type_a;
					break;
				case 2:
					resId = R.drawable.create_type_b;
					break;
				case 3:
					resId = R.drawable.create_type_c;
					break;
				case 4:
					resId = R.drawable.create_type_d;
					break;
			}
			holder.imageView.loadImageFromURL(BucketType.NONE, String.format("res:///%s", resId), R.drawable.ic_image_default);
			return convertView;
		}

		class ViewHolder {
			CustomImageView imageView;
			TextView tvName;
			TextView tvDesc;
		}
	}
}
