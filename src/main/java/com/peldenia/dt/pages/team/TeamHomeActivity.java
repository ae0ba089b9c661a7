/*
 * Shows one team's page: a header with the team's details, then its managers, a divider row, and
 * its other members, loaded page by page into a pull-to-refresh list. initView reads the team id
 * from the launching intent and asks for page 0. Each response goes to one handler, which stops
 * the list's spinners and sets whether more pages may be pulled. It then hands the members to
 * notifyListUpdate, which splits them by their ismanager flag. Page 0 builds a new adapter; later
 * pages are appended to the existing one. The page counter mCurrentPage is shared by the pull
 * listener, the request and the handler, and is stepped back when a request fails.
 */
package com.peldenia.dt.pages.team;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.team.TeamHome;
import com.peldenia.dt.entities.team.TeamMember;
import com.peldenia.dt.utils.CountUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ImageUrlTools;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamHomeActivity extends BaseActionBarActivity {

	private PullListView mListView;
	/**
	 * This default is replaced in initView by the intent's RID extra before the first request is
	 * sent.
	 */
	private String rid = "34";
	/**
	 * Rows asked for per page; a reply with fewer member rows than this turns off load-more.
	 */
	public int NUM = 10;
	/**
	 * Zero-based page index, sent as startpageno; it is raised before a load-more and lowered
	 * again if that load fails.
	 */
	public int mCurrentPage = 0;
	private PullListView.IListViewListener listViewListener = new PullListView.IListViewListener() {
		@Override
		public void onRefresh() {
			// A refresh goes back to page 0, so notifyListUpdate builds a new adapter instead of
			// appending.
			mCurrentPage = 0;
			loadFirstPage();
		}

		@Override
		public void onLoadMore() {
			// The counter is raised before the request, and the response handler lowers it on
			// failure so the same page can be pulled again.
			mCurrentPage++;
			getTeamHomeList(mCurrentPage, NUM, rid);
		}
	};

	/**
	 * 用于记录是否是第一次进入团队首页
	 */
	private boolean isFirst = true;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_home_activity, null);
	}

	@Override
	protected void initView() {
		super.initView();
		CountUtil.getInstance().OnStartCount(this);
		initViewLocal();
		// This must come before loadFirstPage, since the request reads rid.
		rid = getIntent().getStringExtra(RID);
		loadFirstPage();
	}

	private void initViewLocal() {
		hideActionBar();
		mListView = (PullListView) findViewById(R.id.list_view);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setPullListener(listViewListener);
	}

	private void loadFirstPage() {
		// Only the first load shows the full loading view; later refreshes rely on the list's own
		// pull indicator.
		if (isFirst) {
			showLoadingView();
			isFirst = false;
		}
		// Both pulls are turned on again, since an earlier short or empty page may have turned
		// load-more off.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		getTeamHomeList(mCurrentPage, NUM, rid);
	}
	public static final String RID = "RID";
	private void getTeamHomeList(int page, int num, String rid) {
		String actionUrl = Config.getServerUrlPrefix() + "app/v1/team";
		HashMap<String, String> params = new HashMap<>();
		Type type = new TypeToken<TeamHome>() {}.getType();
		params.put("rid", rid);
		params.put("num", num + "");
		// For example, the second load-more after a first load sends startpageno 2 and num 10.
		params.put("startpageno", page + "");
		httpPost(actionUrl, "dteammain", params, type, response);
	}

	private HttpResponseHandler<ResponseParams<TeamHome>> response = new HttpResponseHandler<ResponseParams<TeamHome>>() {

		@Override
		public void onSuccess(String tag, ResponseParams<TeamHome> obj) {
			super.onSuccess(tag, obj);
			// The loading view and both pull indicators are cleared before the code is checked, so
			// they stop on error codes too.
			hideLoadingView();
			mListView.stopLoadMore();
			mListView.stopRefresh();
			if ("000".equals(obj.getCode())) {
				TeamHome teamHome = obj.getObj();
				if (teamHome != null) {
					List<TeamMember> list = teamHome.getMembers();
					// An empty or missing member list turns off load-more but leaves the rows
					// already shown.
					if (list != null && list.size() > 0) {
						mListView.setPullRefreshEnable(true);
						notifyListUpdate(teamHome);
						// For example, a page with 7 members when NUM is 10 means there is no
						// further page, so load-more is turned off.
						if (list.size() < NUM) {
							mListView.setPullLoadEnable(false);
						}
					} else {
						mListView.setPullLoadEnable(false);
					}
				}

			} else {
				// An error code undoes the page step taken by onLoadMore, but never goes below 0.
				if (mCurrentPage > 0) {
					mCurrentPage--;
				}
				ToastUtils.makeText(getBaseContext(), obj.getMsg());
			}
		}

		@Override
		public void onFailure(VolleyError error) {
			super.onFailure(error);
			// The rows and paging flags are left as they were; the page index steps back so the
			// same page is asked for again.
			if (mCurrentPage > 0) {
				mCurrentPage--;
			}
			hideLoadingView();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	};

	private void notifyListUpdate(TeamHome teamHome) {
		// Both lists are new ArrayLists, so the adapter can append to them later.
		List<TeamMember> listManger = getMangerList(teamHome);
		List<TeamMember> listMember = getMemberList(teamHome);

		// A null adapter is also handled, so a first successful page that came after the index was
		// raised still builds the list.
		if ((mCurrentPage == 0) || (adapter == null)) {
			adapter = new MyAdapter(getBaseContext(), mCurrentPage, listManger, listMember, teamHome);
			mListView.setAdapter(adapter);

		} else {
			adapter.setPage(mCurrentPage);
			// New managers are appended after the earlier managers, so they still show above the
			// divider.
			adapter.addListManger(listManger);
			adapter.addListMember(listMember);
			// The header then shows the details from the latest page's response.
			adapter.setTeamHome(teamHome);
			adapter.notifyDataSetChanged();
		}
	}

	private MyAdapter adapter;

	private List<TeamMember> getMemberList(TeamHome teamHome) {
		List<TeamMember> mylist = new ArrayList<>();
		List<TeamMember> list = teamHome.getMembers();
		if (list != null && list.size() > 0) {
			for (TeamMember member : list) {
				// Only members flagged "0" are kept here and only "1" in getMangerList; members
				// with any other flag are in neither list.
				if (member.ismanager.equals("0")) {
					mylist.add(member);
				}
			}
		}
		return mylist;
	}

	private List<TeamMember> getMangerList(TeamHome teamHome) {
		List<TeamMember> mylist = new ArrayList<>();
		List<TeamMember> list = teamHome.getMembers();
		if (list != null && list.size() > 0) {
			for (TeamMember member : list) {
				if (member.ismanager.equals("1")) {
					mylist.add(member);
				}
			}
		}
		return mylist;
	}

	/**
	 * Rows are laid out as the header at 0, managers from 1 to m, the divider at m+1, then members
	 * from m+2 on, where m is the manager count.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private int page;
		private List<TeamMember> listManger;
		private List<TeamMember> listMember;
		private TeamHome teamHome;

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public MyAdapter(Context context, int page, List<TeamMember> listManger, List<TeamMember> listMember, TeamHome teamHome) {
			this.context = context;
			this.page = page;
			this.listManger = listManger;
			this.listMember = listMember;
			this.teamHome = teamHome;
		}

		public void addListManger(List<TeamMember> listManger) {
			this.listManger.addAll(listManger);
		}

		public void addListMember(List<TeamMember> listMember) {
			this.listMember.addAll(listMember);
		}

		public void setTeamHome(TeamHome teamHome) {
			this.teamHome = teamHome;
		}

		@Override
		public int getCount() {
			int countManger = 0;
			if (listManger != null) {
				countManger = listManger.size();
			}
			int countMember = 0;
			if (listMember != null) {
				countMember = listMember.size();
			}
			// The 2 extra rows are the header and the divider; for example, 2 managers and 5
			// members give 9 rows.
			return countManger + countMember + 2;
		}

		public static final int TYPE_TOP_HEAD = 0;
		public static final int TYPE_MIAN_MEMBER = 1;
		public static final int TYPE_MEMBER_DIV = 2;
		public static final int TYPE_MEMBER = 3;

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_TOP_HEAD;
			} else if (position < listManger.size() + 1) {
				return TYPE_MIAN_MEMBER;
			} else if (position == listManger.size() + 1) {
				return TYPE_MEMBER_DIV;
			} else {
				return TYPE_MEMBER;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			LogDebug.d("View:" + viewType);

			BaseViewHolder viewHolder = null;

			// Views are only recycled within one view type, so a reused view already carries the
			// holder for its type.
			if (convertView == null) {

				switch (viewType) {
				case TYPE_TOP_HEAD:
					convertView = getLayoutInflater().inflate(R.layout.team_home_item_head, parent, false);
					viewHolder = new HeadViewHolder(convertView);
					convertView.setTag(viewHolder);
					break;
				// The divider row has no holder and no data, so its tag stays unset.
				case TYPE_MEMBER_DIV:
					convertView = getLayoutInflater().inflate(R.layout.team_home_item_member_div, parent, false);
					break;
				case TYPE_MIAN_MEMBER:
					convertView = getLayoutInflater().inflate(R.layout.team_home_item_members, parent, false);
					viewHolder = new MemberViewHolder(convertView);
					convertView.setTag(viewHolder);
					break;
				case TYPE_MEMBER:
					convertView = getLayoutInflater().inflate(R.layout.team_home_item_members, parent, false);
					viewHolder = new MemberViewHolder(convertView);
					convertView.setTag(viewHolder);
				default:
					break;
				}
			} else {
				viewHolder = (BaseViewHolder) convertView.getTag();
			}
			switch (viewType) {
			case TYPE_TOP_HEAD: {
				fillHead((HeadViewHolder)viewHolder,teamHome);
			}
			break;
			case TYPE_MIAN_MEMBER: {
				TeamMember teamMemberMian = listManger.get(position - 1);
				fillMember((MemberViewHolder)viewHolder,teamMemberMian);
			}
			break;
			case TYPE_MEMBER: {
				// Subtracting the manager count and the 2 fixed rows gives the member index; with
				// 2 managers, position 4 maps to index 0.
				int memberIndex = (position - listManger.size() - 2);
				TeamMember teamMember = listMember.get(memberIndex);
				fillMember((MemberViewHolder)viewHolder,teamMember);
			}
			break;
			case TYPE_MEMBER_DIV:
			default:
				break;
			}
			return convertView;
		}

		private void fillMember(MemberViewHolder viewHolder, TeamMember teamMember) {

			viewHolder.doc_name.setText(teamMember.name);
			viewHolder.doc_dept.setText(teamMember.deptname);
			viewHolder.doc_title.setText(teamMember.title);
			viewHolder.hospital_name.setText(teamMember.hospname);

			if (!TextUtils.isEmpty(teamMember.pname)) {
				String url = Config.getOSSImageBaseUrl() + teamMember.pname;
				url = ImageUrlTools.getMiniImageUrlRect(url);
				ImageLoader.getInstance().displayImage(url, viewHolder.head_image, options);
			} else {
				// The pending load for this recycled image view is cancelled, so an earlier row's
				// picture cannot replace the default portrait.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.head_image);
				viewHolder.head_image.setImageResource(R.drawable.default_portrait_ic);
			}
		}

		private void fillHead(HeadViewHolder viewHolder, TeamHome teamHome) {

			viewHolder.team_name.setText(teamHome.name);
			viewHolder.team_desc.setText(teamHome.desc);
			viewHolder.team_num.setText(teamHome.doctornum + "名成员");
			viewHolder.team_num_faq.setText(teamHome.servicecount + "次");
			// With no background name, the view keeps whatever it showed before.
			if (!TextUtils.isEmpty(teamHome.background)) {
				String url = Config.getOSSImageBaseUrl() + teamHome.background;
				url = ImageUrlTools.getBigImageUrlRect(url);
				ImageLoader.getInstance().displayImage(url, viewHolder.img_background, optionsTop);
			}
			// The header's back arrow closes the activity.
			viewHolder.img_back.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					finish();
				}
			});
		}

		private class BaseViewHolder{
		}

		private class HeadViewHolder extends BaseViewHolder {
			public TextView team_desc;
			public TextView team_num;
			public TextView team_num_faq;
			public TextView team_name;
			public ImageView img_back;
			public ImageView img_background;

			public HeadViewHolder(View convertView) {
				img_background = (ImageView) convertView.findViewById(R.id.img_background);
				img_back = (ImageView) convertView.findViewById(R.id.img_back);
				team_name = (TextView) convertView.findViewById(R.id.team_name);
				team_num = (TextView) convertView.findViewById(R.id.team_num);
				team_num_faq = (TextView) convertView.findViewById(R.id.team_num_faq);
				team_desc = (TextView) convertView.findViewById(R.id.team_desc);
			}
		}

		private class MemberViewHolder extends BaseViewHolder{
			public TextView doc_name;
			public TextView doc_title;
			public TextView doc_dept;
			public TextView hospital_name;
			private ImageView head_image;

			public MemberViewHolder(View convertView) {
				doc_name = (TextView) convertView.findViewById(R.id.doc_name);
				doc_title = (TextView) convertView.findViewById(R.id.doc_title);
				doc_dept = (TextView) convertView.findViewById(R.id.doc_dept);
				hospital_name = (TextView) convertView.findViewById(R.id.hospital_name);
				head_image = (ImageView) convertView.findViewById(R.id.head_image);
			}
		}

		/**
		 * Portrait options: RGB_565 uses half the memory of ARGB_8888, and the default portrait is
		 * shown while loading and on failure.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.default_portrait_ic).showImageOnFail(R.drawable.default_portrait_ic).cacheOnDisk(true)
				.cacheInMemory(true).considerExifParams(true).build();
		/**
		 * Header background options are the same except for the placeholder image.
		 */
		DisplayImageOptions optionsTop = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.load_background).showImageOnFail(R.drawable.load_background).cacheOnDisk(true).cacheInMemory(true)
				.considerExifParams(true).build();
	}
}
