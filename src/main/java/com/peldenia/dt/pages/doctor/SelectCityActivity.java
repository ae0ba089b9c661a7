/*
 * Lets the user pick a city from a grouped, letter-indexed list, or take the city found by
 * location, and returns its ids and name as the activity result. onCreate starts a worker thread
 * that reads and parses the city file, flattens it into mCityData and builds the sorted rows of
 * mSortCityData and the letter positions of mAlphaIndexer. Message 1 then hands the rows to the
 * adapter on the handler's thread and only afterwards starts the permission check and location
 * request. The location listener writes the city name into mCity, which the current-city click
 * matches against the sorted rows.
 */
package com.peldenia.dt.pages.doctor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.utils.Snackbars;
import com.peldenia.dt.base.ViewHolder;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.CityListEntity;
import com.peldenia.dt.entities.CurrentCity;
import com.peldenia.dt.utils.ParseJsonFileUtil;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.LetterListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class SelectCityActivity extends BaseActionBarActivity  implements LetterListView.OnLetterSelectListener {

	@Override
	public void onLetterSelected(String l) {
		showIndexText(l);
	}
	@Override
	public void onLetterCanceled() {
		hideIndexText();
	}

	/**
	 * Clears the text as well as hiding it, so a stale letter never flashes when the overlay is
	 * shown again.
	 */
	private void hideIndexText() {
		tvAlert.setVisibility(View.GONE);
		tvAlert.setText("");
	}

	private void showIndexText(String letter) {
		tvAlert.setVisibility(View.VISIBLE);
		tvAlert.setText(letter);
	}

	/**
	 * Scrolls the list so the header row of the touched letter is at the top. A letter with no
	 * header in mAlphaIndexer has no cities and is ignored.
	 */
	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (mAlphaIndexer.get(s) != null) {
				int position = mAlphaIndexer.get(s);
				mHotCityList.setSelection(position);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoadingView();
		// The city file is read and sorted off the main thread. Message 1 tells the handler to
		// hand the rows to the list and start locating only after every row exists.
		new Thread(){
			@Override
			public void run() {
				loadLocalCityList();
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * looper and handleMessage runs there, not on the loader thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideLoadingView();
				// The adapter gets the same list object the click listeners index, so a list
				// position is always a position in mSortCityData.
				mAdapter.setDataList(mSortCityData);
				mAdapter.notifyDataSetChanged();
				// Location starts only now because the current-city click searches mSortCityData,
				// which is complete only after loading.
				initBaiduMap();
				break;
			}
		}
	};
	/**
	 * Request code matched in onRequestPermissionsResult to tell this permission request apart.
	 */
	private static int REQUEST_LOCATION_PERMISSION = 1;
	private ListView mHotCityList;
	private List<CityListEntity> mCitylist;
	private HotCityListAdapter mAdapter;
	private TextView tvAlert;
    private TextView mCity;
	/**
	 * 城市列表文件路径
	 */
	private final String AREA_PATH = "area.txt";
	private List<CityInfo> mCityData = new ArrayList<>();
	private List<CityInfo> mSortCityData = new ArrayList<>();
	/**
	 * Maps each index letter to the row of its header in mSortCityData; filled by sortList.
	 */
	private HashMap<String, Integer> mAlphaIndexer = new HashMap<>();
	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("选择城市");
		tvAlert = (TextView) findViewById(R.id.doctor_contact_tvAlert);
        mCity = (TextView) findViewById(R.id.cur_city);
        // At this point mCurrentCity still holds the placeholder text it was constructed with; the
        // location listener replaces it.
        mCity.setText(mCurrentCity.getCity());
		LetterListView mLetterListView = (LetterListView) findViewById(R.id.letter_view);
		mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mLetterListView.setOnLetterSelectListener(this);


        LinearLayout mCurentCityLayout = (LinearLayout) findViewById(R.id.ll_cur_city);
		mHotCityList = (ListView) findViewById(R.id.list_view);
		// Empty until message 1: the list never reads the rows while the loader adds them.
		mAdapter = new HotCityListAdapter(new ArrayList<CityInfo>(), this);
		mHotCityList.setAdapter(mAdapter);
		// Header rows ignore the click; a city row returns its parentid, rowid and name as pid,
		// cid and city, then closes.
		mHotCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				boolean isAlpha = mSortCityData.get(position).isAlpha();
				if (!isAlpha) {
					Bundle bundle = new Bundle();
					bundle.putString("pid",mSortCityData.get(position).getParentid());
					bundle.putString("cid",mSortCityData.get(position).getRowid());
					bundle.putString("city",mSortCityData.get(position).getName());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});
        mCurentCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Empty text, the failure text set by the location listener, and a name that
                // matches no row are handled differently: only the failure text shows a toast.
                if(!TextUtils.isEmpty(mCity.getText().toString())){
                    if(!"定位失败".equals(mCity.getText().toString())){
                        // Linear search for the first row whose name equals the shown city. Header
                        // rows have no name and never match; if nothing matches, the click does
                        // nothing.
                        for(CityInfo city : mSortCityData){
                            if(mCity.getText().toString().equals(city.getName())){
                                Bundle bundle = new Bundle();
                                // Unlike the list click, pid here is the rowid of the second level
                                // of the city file, copied in loadLocalCityList.
                                bundle.putString("pid",city.getPid());
                                bundle.putString("cid",city.getRowid());
                                bundle.putString("city",city.getName());
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                setResult(RESULT_OK,intent);
                                finish();
                                break;
                            }
                        }
                    }else{
                        showToast("定位失败, 请手动选择!",Toast.LENGTH_SHORT);
                    }
                }
            }
        });

	}
	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.doctor_city_select, null);
	}

	class HotCityListAdapter extends AdapterBase<CityInfo> {

		HotCityListAdapter(List<CityInfo> dataList, Context context) {
			super(dataList, context);
		}
		/**
		 * Reuses convertView when given, so both visibilities are set on every call: a recycled
		 * view may last have shown the other kind of row.
		 */
		public View getView(int position,View convertView,ViewGroup parent){
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.city_select_hotlist,parent,false);
			}
			CityInfo cityInfo = getItem(position);
			TextView alpha = ViewHolder.get(convertView,R.id.alpha);
			TextView city = ViewHolder.get(convertView,R.id.city);
			if(cityInfo.isAlpha()){
				alpha.setVisibility(View.VISIBLE);
				city.setVisibility(View.GONE);
				alpha.setText(cityInfo.getAlpha());
			}else{
				alpha.setVisibility(View.GONE);
				city.setVisibility(View.VISIBLE);
				city.setText(cityInfo.getName());
			}
			return convertView;
		}
	}
	//省市数据
	private static class CityInfo {
		private String pid; //所属省份ID
		private String rowid;
		private String code;
		private String name;
		private String level;
		private String parentid;
		/**
		 * True for a letter header row, which has only alpha set and no ids or name.
		 */
		private boolean IsAlpha;
		private String alpha;
		private String PinYinName;



		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public boolean isAlpha() {
			return IsAlpha;
		}

		/**
		 * Overloads setAlpha: this one sets the header flag, the String one sets the letter shown.
		 */
		public void setAlpha(boolean alpha) {
			IsAlpha = alpha;
		}



		public String getAlpha() {
			return alpha;
		}

		public void setAlpha(String alpha) {
			this.alpha = alpha;
		}

		public String getPinYinName() {
			return PinYinName;
		}

		public void setPinYinName(String pinYinName) {
			PinYinName = pinYinName;
		}

		public String getRowid() {
			return rowid;
		}

		public void setRowid(String rowid) {
			this.rowid = rowid;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getParentid() {
			return parentid;
		}

		public void setParentid(String parentid) {
			this.parentid = parentid;
		}
	}

	/**
	 * Runs on the worker thread. The parsed file is a three-level tree; only the third level
	 * becomes CityInfo entries, each with pid taken from its parent in the second level.
	 */
	private void loadLocalCityList() {
		initCityList();
		for (int i = 0; i < mCitylist.size(); i++) {
			List<CityListEntity> pdata = mCitylist.get(i).getChildrens();
			for (int j = 0; j < pdata.size(); j++) {
				List<CityListEntity> cdata = pdata.get(j).getChildrens();
				for (int k = 0; k < cdata.size(); k++) {
					CityInfo cl = new CityInfo();
					cl.setPid(pdata.get(j).getRowid());
					cl.setName(cdata.get(k).getName());
					cl.setCode(cdata.get(k).getCode());
					cl.setLevel(cdata.get(k).getLevel());
					cl.setParentid(cdata.get(k).getParentid());
					cl.setRowid(cdata.get(k).getRowid());
					mCityData.add(cl);
				}
			}
		}
		// The parsed tree is only needed while loading, so it is released once the cities are read.
		mCitylist = null;
		// sortIndex also fills each entry's PinYinName, which sortList needs to match entries to
		// sorted names.
		String[] indexString = sortIndex(mCityData);
		if (indexString != null && indexString.length > 0) {
			sortList(indexString);
		}
	}
	/**
	 * 加载城市列表
	 */
	private void initCityList() {
		String jsonStr = ParseJsonFileUtil.getInstance().getJson(AREA_PATH,this);
		Gson gson = new Gson();
		mCitylist = gson.fromJson(jsonStr, new TypeToken<List<CityListEntity>>() {}.getType());
	}

	/**
	 * 排序
	 * @param list mCityData
	 */
	private String[] sortIndex(List<CityInfo> list) {
		// Merges one header letter per distinct first letter with every city's pinyin into one
		// sorted array. Example: pinyin baoding, beijing, chengdu give set {b, c}, array length 3
		// + 2 = 5, sorted to b, baoding, beijing, c, chengdu.
		TreeSet<String> setAllIndex = new TreeSet<>();
		for (CityInfo cd : list) {
			// The TreeSet keeps each first letter once, however many cities share it.
			setAllIndex.add(PinyinUtil.getPinYinHeadChar(cd.getName()).substring(0, 1));
		}
		String[] indexString = new String[list.size() + setAllIndex.size()];
		int ii = 0;
		for (String setAllIndex1 : setAllIndex) {
			indexString[ii] = setAllIndex1;
			ii++;
		}

		String[] pingyinName = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setPinYinName(PinyinUtil.getInstance().getPingYin(list.get(i).getName()));
			pingyinName[i] = PinyinUtil.getInstance().getPingYin(list.get(i).getName());
		}

		// Pinyin names go after the letters, filling the slots left from list.size() + set size.
		System.arraycopy(pingyinName,0,indexString,setAllIndex.size(),pingyinName.length);

		// Case-insensitive order puts a one-letter header before every pinyin starting with that
		// letter, since a prefix sorts first.
		Arrays.sort(indexString, String.CASE_INSENSITIVE_ORDER);
		return indexString;
	}


	/**
	 * Adds exactly one row per entry of indexString, so each index i is also the row's position in
	 * mSortCityData; mAlphaIndexer relies on this.
	 */
	private void sortList(String[] indexString) {
		for (int i = 0; i < indexString.length; i++) {
			// Entries of length exactly one are treated as headers; longer ones are matched to a
			// city by pinyin.
			if (indexString[i].length() != 1) {
				CityInfo cd = new CityInfo();
				cd.setAlpha(false);
				for (int j = 0; j < mCityData.size(); j++) {
					if (!mCityData.get(j).getPinYinName().equals(indexString[i])) {
						continue;
					} else {
						cd.setPid(mCityData.get(j).getPid());
						cd.setRowid(mCityData.get(j).getRowid());
						cd.setParentid(mCityData.get(j).getParentid());
						cd.setLevel(mCityData.get(j).getLevel());
						cd.setCode(mCityData.get(j).getCode());
						// A city whose name equals the first literal is shown and returned under
						// the second literal; ids are copied unchanged.
						if("崇庆市".equals(mCityData.get(j).getName())){
							cd.setName("重庆市");
						}else
						cd.setName(mCityData.get(j).getName());
						cd.setPinYinName(indexString[i]);
						// Taken once, so a later city with the same pinyin gets its own row.
						mCityData.remove(j);
						break;
					}
				}
				mSortCityData.add(cd);
			}
			else {
				CityInfo cd = new CityInfo();
				cd.setAlpha(true);
				cd.setAlpha(indexString[i]);
				mSortCityData.add(cd);
				// With the example above, b maps to 0 and c to 3.
				mAlphaIndexer.put(indexString[i], i);
			}

        }
    }


    //定位信息
    public BDLocationListener myListener = new MyLocationListener();
    public LocationClient mLocationClient = null;
    /**
     * Holds the text mCity shows: the placeholder until a location arrives, then the located city
     * or the failure text.
     */
    private CurrentCity mCurrentCity = new CurrentCity("定位中...");

	private void initBaiduMap() {
		// Collects only the location permissions not yet granted; location is requested at once
		// only if both are held.
		ArrayList<String> permissionList = new ArrayList<>(2);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissionList.size() > 0) {
			// Location then starts from onRequestPermissionsResult when every requested permission
			// is granted.
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_LOCATION_PERMISSION);
		} else {
			requestLocation();
		}
	}

	/**
	 * Each call creates a new client on the application context and registers myListener on it.
	 */
	private void requestLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms, but the listener stops the client after the first non-null
		// location.
		option.setScanSpan(5000);
		// Address data is what lets BDLocation.getCity return a name; without it the listener
		// would show the failure text.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			VdsAgent.onReceiveLocation(this, location);
			if (null != location) {
				mCurrentCity.setCity(location.getCity());
				// A location with no city name is shown as the failure text, which the
				// current-city click answers with a toast.
				if(mCurrentCity.getCity() == null){
					mCurrentCity.setCity("定位失败");
				}
				mLocationClient.stop();
				mCity.setText(mCurrentCity.getCity());
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denied result is enough to show the denial snackbar and skip location; mCity then
		// keeps the placeholder.
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					Snackbars.makeOnPermissionsDenied(getMyContentView(), this);
					return;
				}
			}
			requestLocation();
		}
	}
}
