/*
 * Lets the user pick time slots in a grid, either per weekday for a repeating weekly plan or per
 * date over the next seven days, and hands the edited plan back to the calling screen. On resume
 * it shows the plan passed in the intent or, when there is none, fetches it from the server and
 * turns the response into a ProductPlanTimeRepeatEntity (weekly) or a ProductPlanTimeEntity
 * (dated). The schedule positions of these entities line up with the seven weekday or date
 * buttons. A button tap refills productPlanTimeList from the entity at that position through the
 * setUIFor builders. A grid tap toggles one slot in both the list and the entity, and records the
 * toggle in a static map keyed by button index. Back or the bar's left view returns the entity,
 * the mode and the change flags with RESULT_OK and finishes.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.http.ResultResponse;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.MyServiceDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.ProductPlanTimeEntity;
import com.peldenia.dt.entities.ProductPlanTimeEntity.ScheduleArray;
import com.peldenia.dt.entities.ProductPlanTimeRepeatEntity;
import com.peldenia.dt.entities.ProductPlanTimeRepeatEntity.RepeatArray;
import com.peldenia.dt.entities.ProductPlanTimeRepeatEntity.RepeatTime;
import com.peldenia.dt.entities.ProductTimePlan;
import com.peldenia.dt.entities.ServicProductPhonePlanEntity;
import com.peldenia.dt.entities.ServicProductPhonePlanEntity.ServicProductPhonePlan;
import com.peldenia.dt.entities.ServicProductScheduleEntity;
import com.peldenia.dt.entities.ServicProductScheduleEntity.Value;
import com.peldenia.dt.utils.CalendarUtil;
import com.peldenia.dt.widgets.ScrollViewAndGridView;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimePlanSettingActivity extends BaseActionBarActivity {
	/**
	 * Extra keys read by initParam; the array of slot times itself comes under the literal key
	 * phoneArray.
	 */
	public static final String PARAM_RID = "rid";
	public static final String PARAM_SID = "sid";
	public static final String PARAM_IS_LOOP = "isLoop";
	public static final String PARAM_PRICE = "price";
	public static final String PARAM_PLAN_ENTITY = "planEntity";
	public static final String PARAM_PLAN_REPEAT_ENTITY = "planRepeatEntity";
	
	/**
	 * Values of isLoop. IS_LOOP shows the weekly plan and NOT_LOOP the dated plan. Any other
	 * value, IS_NOT_SETTING_LOOP included, falls to the weekly UI in loadInitData and is treated
	 * like IS_LOOP in back and in the grid listener.
	 */
	public static final String IS_LOOP = "1";
	public static final String NOT_LOOP = "0";
	/**不设置周循环*/
	public static final String IS_NOT_SETTING_LOOP ="-1";
	
	/**
	 * Keys of the result bundle built by resultActivity. RESULT_SELECT_DATE_OR_WEEK is also read
	 * by initParam as defSelectData, so a caller that passes the returned index back reopens on
	 * the same button.
	 */
	public static final String RESULT_SELECT_DATE_OR_WEEK = "selectDateOrWeek";
	public static final String RESULT_DATA_SELECT_STATUS = "dataSelectStatus";
	public static final String RESULT_DATA_SETTED = "dataSetted";
	public static final String RESULT_DATA_IS_LOOP = "dataIsLoop";
	public static final String RESULT_DATA_TIME_REPEAT="data_time_repeat";
	public static final String RESULT_DATA_IS_PLAN_CHANGED = "dataIsChanged";
	
	/**
	 * Status strings for RepeatTime entries. The grid listener writes the same literals: 1 for a
	 * selected slot and 2 for a server-backed slot marked for removal.
	 */
	public static final String REPEAT_DATA_DELET = "2";
	public static final String REPEAT_DATA_ADD = "1";
	private static final int DATE_CHECK = 100 ;
	private String rid;
	private String sid;
	private String isLoop;
	private String price;
	/**
	 * All slot times the grid can show, in display order. Every setUIFor builder walks this array
	 * and returns without touching the list when it is null. Times are compared with the clock
	 * read as HH:mm by plain string order, which matches time order only for zero-padded values of
	 * that form.
	 */
	private String[] dfValues;
	private ServicProductScheduleEntity spseEntity;
	private ServicProductPhonePlanEntity.ServicProductPhonePlan[] spppePhonePlans;
	private TextView tvPhonePlanDate;
	private RadioGroup rgDateSetting;
	private CheckBox cbRepeatWeek;
	private ScrollViewAndGridView mGridView;
	private PhonePlanGridAdapter mAdapter;
	/**
	 * Ids of the seven date buttons. After initDateWidget runs, rbDateStting holds them in the
	 * same order, with index 0 being today.
	 */
	private int[] rbIds = { R.id.phone_ask_day1, R.id.phone_ask_day2, R.id.phone_ask_day3,
			R.id.phone_ask_day4, R.id.phone_ask_day5, R.id.phone_ask_day6, R.id.phone_ask_day7 };
	private RadioButton[] rbDateStting = new RadioButton[rbIds.length];
	
	/**
	 * Ids of the seven weekday buttons. In weekly mode index 0 is labelled Monday and 6 Sunday,
	 * and the index doubles as the position in the repeat schedule.
	 */
	private int[] rbWeekIds = { R.id.rb_week_1, R.id.rb_week_2, R.id.rb_week_3,
			R.id.rb_week_4, R.id.rb_week_5, R.id.rb_week_6, R.id.rb_week_7 };
	private RadioButton[] rbWeek = new RadioButton[rbWeekIds.length];
	/**
	 * Weekday button that was checked before setWeek cleared them all; setRepeatWeek checks it
	 * again when switching back to weekly mode.
	 */
	private int defSelectWeek = 0;
	/**
	 * Backing list of the grid adapter. The builders clear and refill it in place, so the adapter
	 * keeps the same list object and only needs notifyDataSetChanged.
	 */
	private List<ProductTimePlan> productPlanTimeList = new ArrayList<ProductTimePlan>();
	private ProductPlanTimeRepeatEntity planTimeRepeatEntity;
	private ProductPlanTimeEntity planTimeEntity;
	
	private boolean isPlanChanged = false;//数据是否修改过
	/**
	 * Index of the button to select on first load, taken from the intent. It indexes both button
	 * arrays and the entity schedule, so it has to be below 7 and below the schedule size.
	 */
	private int defSelectData = 0;
	private ScrollView svRoot;
	
	/**
	 * Net slot toggles per button index, for the dated plan and the weekly plan. Being static,
	 * they outlive one instance of the activity. They are replaced only when data is fetched from
	 * the server or the mode checkbox is clicked.
	 */
	private static Map<String,List<String>> phonePlanSelectMap = new HashMap<String,List<String>>();
	private static Map<String,List<String>> phonePlanRepeatSelectMap = new HashMap<String,List<String>>();//重复数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.userspace_item_time_plan_activity, null);
	}

	@Override
	protected void initParam() {
		super.initParam();
		Bundle args = getIntent().getExtras();
		if(args != null){
			rid = args.getString(PARAM_RID);
			sid = args.getString(PARAM_SID);
			// a caller that hands on no loop setting (my services) opens the plan as not set
			isLoop = args.getString(PARAM_IS_LOOP, IS_NOT_SETTING_LOOP);
			price = args.getString(PARAM_PRICE);
			dfValues = args.getStringArray("phoneArray");
			defSelectData = args.getInt(RESULT_SELECT_DATE_OR_WEEK);
			planTimeEntity = (ProductPlanTimeEntity) args.getSerializable(PARAM_PLAN_ENTITY);
			planTimeRepeatEntity = (ProductPlanTimeRepeatEntity) args.getSerializable(PARAM_PLAN_REPEAT_ENTITY);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("排程");
		svRoot = (ScrollView) findViewById(R.id.sv_content);
		rgDateSetting = (RadioGroup) findViewById(R.id.rg_phone_time_setting);
		tvPhonePlanDate = (TextView) findViewById(R.id.tv_phone_ask_mmdd);
		cbRepeatWeek = (CheckBox) findViewById(R.id.cb_repeat_week);
		mGridView = (ScrollViewAndGridView) findViewById(R.id.phone_ask_gridView);
		
		// A click listener, not a checked-change one, so the setChecked calls in setRepeatWeekUI
		// and setNotRepeatWeekUI do not fire it and do not reset the data.
		cbRepeatWeek.setOnClickListener(new SwichButtonClickListener());
		mAdapter = new PhonePlanGridAdapter(productPlanTimeList,this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new GridViewItemClickListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen redraws from the current entities
		// and not only on first creation.
		loadInitData();
		scrollViewTop();
	}
	
	/**
	 * Set to true by back when any visible slot is selected; nothing sets it back to false.
	 */
	boolean isSetted=false;
	private void loadInitData(){
		// Picks the UI mode from isLoop. It then either draws the selected button's part of the
		// entity from the intent or, when there is none, clears the matching toggle map and
		// fetches from the server; the fetch callback draws the grid.
		if(!TextUtils.isEmpty(isLoop)&&IS_LOOP.equals(isLoop)){//每周循环
			setRepeatWeekUI();
			if(planTimeRepeatEntity==null){
				phonePlanRepeatSelectMap = new HashMap<String,List<String>>();
				obtainDataFromServerRepeat();
				return;
			}
			// Schedule position defSelectData is taken as the weekday button of the same index.
			ProductPlanTimeRepeatEntity.RepeatArray repeatArray = planTimeRepeatEntity.getSchedule().get(defSelectData);
			for(RadioButton rbSingleWeek:rbWeek){
				rbSingleWeek.setChecked(false);
			}
			rbWeek[defSelectData].setChecked(true);
			setUIForRepeatData(repeatArray);
			mAdapter.notifyDataSetChanged();
		}else if(!TextUtils.isEmpty(isLoop)&&NOT_LOOP.equals(isLoop)){//不循环
			setNotRepeatWeekUI();
			if(planTimeEntity==null||planTimeEntity.getSchedule()==null||planTimeEntity.getSchedule().size()==0){
				phonePlanSelectMap = new HashMap<String,List<String>>();
				String nowDay = CalendarUtil.getNowTime("yyyy-MM-dd");
				obtainDataFromServer(nowDay);
				return;
			}
			// The tags were set by initDateWidget inside setNotRepeatWeekUI just above; the
			// default tag holds the button's Date.
			Date currentDate = (Date) rbDateStting[defSelectData].getTag();
	    	tvPhonePlanDate.setText(CalendarUtil.convertDateToSimpleStr(currentDate));
			ProductPlanTimeEntity.ScheduleArray scheduleArray = planTimeEntity.getSchedule().get(defSelectData);
			for(RadioButton rbSingleDate:rbDateStting){
				rbSingleDate.setChecked(false);
			}
			rbDateStting[defSelectData].setChecked(true);
			setUIForDate(scheduleArray, CalendarUtil.convertDateToString(currentDate));
			mAdapter.notifyDataSetChanged();
		}else{//不设置周循环
			// An unset loop setting shows the weekly UI, matching how back and the grid listener
			// treat it.
			setRepeatWeekUI();
			if(planTimeRepeatEntity==null||planTimeRepeatEntity.getSchedule()==null||planTimeRepeatEntity.getSchedule().size()==0){
				phonePlanRepeatSelectMap = new HashMap<String,List<String>>();
				obtainDataFromServerRepeat();
				return;
			}
			RepeatArray repeatArray = planTimeRepeatEntity.getSchedule().get(defSelectData);
			for(RadioButton rbSingleWeek:rbWeek){
				rbSingleWeek.setChecked(false);
			}
			rbWeek[defSelectData].setChecked(true);
			setUIForRepeatData(repeatArray);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void scrollViewTop(){
		// Posted to the view's queue so the scroll runs after the pending layout from the grid
		// refresh.
		svRoot.post(new Runnable() {
			
			@Override
			public void run() {
				svRoot.scrollTo(0, 0);
			}
		});

	}

	@Override
	public void clickMyLeftView() {
		back();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity itself, and returning false skips the default back
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
			return false;
		}
		return super.onKeyDown(keyCode, event);
    	
	}
	private void back(){
		// Only the current button's slots are in productPlanTimeList, so isSetted reflects
		// selections on that button alone.
		if(productPlanTimeList!=null&&productPlanTimeList.size()!=0){
			for(ProductTimePlan planItem:productPlanTimeList){
				if(planItem.isStatus()){
					isSetted = true;
				}
			}
		}
		// Weekly and unset modes return the repeat entity with the checked weekday index. Dated
		// mode returns the date entity with the checked date index. The change flag is true while
		// any toggle list still holds a value.
		if(isLoop.equals(IS_LOOP)||isLoop.equals(IS_NOT_SETTING_LOOP)){
			boolean booleanData = checkDataIsChange(phonePlanRepeatSelectMap);
			int selectData = getSelectWeek();
			resultActivity(booleanData,planTimeRepeatEntity,selectData);
		}else{
			boolean booleanData = checkDataIsChange(phonePlanSelectMap);
			int selectData = getSelectDate();
			resultActivity(booleanData,planTimeEntity,selectData);
		}
	}
	/**
	 * The entity goes under RESULT_DATA_TIME_REPEAT in both modes, so the caller tells its type
	 * from RESULT_DATA_IS_LOOP. isPlanChanged turns true on any grid tap, whereas isChange is true
	 * only after a net toggle.
	 */
	private void resultActivity(boolean isChange,Serializable entity,int selectData){
		Intent resultIntent = new Intent();
    	Bundle dataBundle = new Bundle();
    	dataBundle.putSerializable(RESULT_DATA_TIME_REPEAT, entity);
    	dataBundle.putString(RESULT_DATA_IS_LOOP, isLoop);
    	dataBundle.putBoolean(RESULT_DATA_SELECT_STATUS, isChange);
    	dataBundle.putBoolean(RESULT_DATA_SETTED, isSetted);
    	dataBundle.putBoolean(RESULT_DATA_IS_PLAN_CHANGED,isPlanChanged);
    	dataBundle.putInt(RESULT_SELECT_DATE_OR_WEEK, selectData);
		resultIntent.putExtras(dataBundle);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	private void dateSelectDate(String selectTime){
		// Records the toggle for the checked date index, then flips selectTime in that date's time
		// list of planTimeEntity, where presence means selected. With no schedule only the map
		// changes. The index matches because loadServiceForDateData builds one entry per date
		// button in button order.
		int selectDate = getSelectDate();
		//修改保存的数据
		checkSelectData(String.valueOf(selectDate), selectTime, phonePlanSelectMap);
		List<ProductPlanTimeEntity.ScheduleArray> scheduleArrays = planTimeEntity.getSchedule();
		if(scheduleArrays==null||scheduleArrays.size()==0){
			return;
		}
		ProductPlanTimeEntity.ScheduleArray scheduleArray = scheduleArrays.get(selectDate);
		List<String> scheduleList = scheduleArray.getTimes();
		if(scheduleList.contains(selectTime)){
			scheduleList.remove(selectTime);
		}else{
			scheduleList.add(selectTime);
		}
	}
	
	/**
	 * Toggles value in the list under key, creating the list when the key is absent or mapped to
	 * null. Example: key 2 with 09:00 applied twice gives [09:00] and then [], so a slot tapped on
	 * and off again counts as no change.
	 */
	private void checkSelectData(String key,String value,Map<String,List<String>> dataMap){
		boolean haskey =dataMap.containsKey(key);
		List<String> valueList;
		if(haskey){
			valueList= dataMap.get(key);
			if(valueList==null){
				valueList = new ArrayList<String>();
				valueList.add(value);
				dataMap.put(key, valueList);
			}else{
				boolean hasValue = valueList.contains(value);
				if(hasValue){
					valueList.remove(value);
				}else{
					valueList.add(value);
				}
			}
		}else{
			valueList = new ArrayList<String>();
			valueList.add(value);
			dataMap.put(key, valueList);
		}
	}
	
	/**跟初始数据比较，判断数据是否有修改过,有的话返回true*/
	private boolean checkDataIsChange(Map<String,List<String>> dataMap){
		// Returns true as soon as any key has a non-empty list; an empty map or only empty lists
		// give false. checkSelectData never stores a null list, so valueList is non-null here.
		boolean isChange = false;
		Set<String> keySet =dataMap.keySet();
		List<String> valueList;
		if(keySet.size()!=0){
			for(String key:keySet){
				valueList = dataMap.get(key);
				if(valueList.size()>0){
					isChange = true;
					return isChange;
				}
			}
		}
		return isChange;
	}
	
	private int getSelectWeek(){
		// Index of the first checked weekday button, or 0 when none is checked.
		int index = 0;
		for(int i=0;i<rbWeek.length;i++){
			if(rbWeek[i].isChecked()){
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int getSelectDate(){
		// Index of the first checked date button, or 0 (today) when none is checked.
		int index = 0;
		for(int i=0;i<rbDateStting.length;i++){
			if(rbDateStting[i].isChecked()){
				index = i;
				break;
			}
		}
		return index;
	}
	
	class SwichButtonClickListener implements OnClickListener{
		
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Switching mode drops both entities and both toggle maps. The fresh empty entities
			// are replaced when the fetch started below returns, and stay empty if it fails.
			planTimeRepeatEntity = new ProductPlanTimeRepeatEntity();
			planTimeEntity = new ProductPlanTimeEntity();
			
			phonePlanRepeatSelectMap = new HashMap<String,List<String>>();
			phonePlanSelectMap = new HashMap<String,List<String>>();
			CheckBox cbWeek = (CheckBox) v;
			if(cbWeek.isChecked()){
				setRepeatWeekUI();
				isLoop = IS_LOOP;
				serviceOpenOrCloseRepeat(IS_LOOP);
			}else{
				setNotRepeatWeekUI();
				isLoop = NOT_LOOP;
				serviceOpenOrCloseRepeat(NOT_LOOP);
			}
		}
	}
	
	/***
	 * 设置 每周循环
	 */
	private void setRepeatWeekUI(){
		tvPhonePlanDate.setVisibility(View.GONE);
		rgDateSetting.setVisibility(View.GONE);
		cbRepeatWeek.setChecked(true);
		// initWeekWidget must run before setRepeatWeek, which reads the rbWeek array it fills.
		initWeekWidget();
		setRepeatWeek();
	}
	/***
	 * 设置 不每周循环
	 */
	private void setNotRepeatWeekUI(){
		// setWeek stores the checked weekday before clearing, then turns the weekday row into
		// disabled labels that start at today. initDateWidget then refills the date buttons and
		// resets the date label to today.
		tvPhonePlanDate.setVisibility(View.VISIBLE);
		rgDateSetting.setVisibility(View.VISIBLE);
		initWeekWidget();
		setWeek();
		cbRepeatWeek.setChecked(false);
		initDateWidget();
	}
	/***
	 * 初始化日期控件
	 */
	private void initDateWidget(){
		// Button i shows the day of month of today plus i days, so the numbers wrap at a month
		// end: starting on the 30th of a 31-day month gives 30, 31, 1, 2, 3, 4, 5. Each button
		// keeps three tags: its Date, its index as a string, and the date string used to match
		// server data. Each call sets a new click listener on every button.
		for (int i = 0; i < rbIds.length; i++) {
			rbDateStting[i] = (RadioButton) findViewById(rbIds[i]);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, i);
			Date date = calendar.getTime();
			int day = calendar.get(Calendar.DATE);
			rbDateStting[i].setText(String.valueOf(day));
			rbDateStting[i].setTag(date);
			rbDateStting[i].setTag(R.id.date_check, String.valueOf(i));
			rbDateStting[i].setTag(R.id.date_for_rb_check, CalendarUtil.convertDateToString(date));
			if(i==0){
				tvPhonePlanDate.setText(CalendarUtil.convertDateToSimpleStr(date));
				tvPhonePlanDate.setTag(CalendarUtil.convertDateToString(date));
			}
			rbDateStting[i].setOnClickListener(new OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					changeDateCheck(v);
				}
			});
		}
	}
	
	private void changeDateCheck(View v){
		// Checks the clicked button first, so getSelectDate below returns its index. If the
		// schedule is missing or shorter than the index, the exception is caught and the grid
		// shows the new date with no slots selected.
		radioTimeSingle(v.getId());
		tvPhonePlanDate.setText(CalendarUtil.convertDateToSimpleStr((Date) v.getTag()));
		tvPhonePlanDate.setTag(CalendarUtil.convertDateToString((Date) v.getTag()));
		String checkDate = (String) v.getTag(R.id.date_for_rb_check);
		int selectDate = getSelectDate();
		try{
			setUIForDate(planTimeEntity.getSchedule().get(selectDate), checkDate);
			mAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
			setUIForDate(null, checkDate);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/***
	 * 初始化星期控件
	 */
	private void initWeekWidget(){
		for (int i = 0; i < rbWeekIds.length; i++) {
			rbWeek[i] = (RadioButton) findViewById(rbWeekIds[i]);
		}
	}
	
	private void radioTimeSingle(int checkedId){
		// Enforces single selection by hand: the button with checkedId is checked and every other
		// one unchecked. An id that is not in rbIds leaves all of them unchecked.
		for(int i=0;i<rbIds.length;i++){
			int rbId = rbIds[i];
			if(checkedId==rbId){
				rbDateStting[i].setChecked(true);
			}else{
				rbDateStting[i].setChecked(false);
			}
		}
	}
	
	private void radioWeekSingle(int checkedId){
		// Same single selection for the weekday row, using rbWeekIds.
		for(int i=0;i<rbWeekIds.length;i++){
			int rbId = rbWeekIds[i];
			if(checkedId==rbId){
				rbWeek[i].setChecked(true);
			}else{
				rbWeek[i].setChecked(false);
			}
		}
	}
	
	public void setWeek(){
		// Labels the row from today's weekday onward and wraps past 7 back to 1. Example: with
		// todyWeek 5 the seven labels use 5, 6, 7, 1, 2, 3, 4. The buttons are cleared and
		// disabled, so this row cannot be tapped in dated mode.
		int todyWeek = CalendarUtil.getDayOfWeek();
		int indexStartWeek = 1;
		defSelectWeek = getSelectWeek();
		for(int i=0;i<rbWeekIds.length;i++){
			rbWeek[i].setChecked(false);
			rbWeek[i].setEnabled(false);
			if(todyWeek>7){
				rbWeek[i].setText(weekIntToStr(indexStartWeek));
				indexStartWeek++;
			}else{
				rbWeek[i].setText(weekIntToStr(todyWeek));
				todyWeek++;
			}
		}
	}
	
	private void setRepeatWeek(){
		// Labels run Monday to Sunday. i+2 gives 2 to 7 for the first six buttons; the last gives
		// 8, which falls to the default and is overwritten with 1. Each listener captures its
		// index and redraws the grid from that position of planTimeRepeatEntity's schedule.
		rbWeek[defSelectWeek].setChecked(true);
		for(int i=0;i<rbWeekIds.length;i++){
			final int index = i;
			rbWeek[i].setText(weekIntToStr(i+2));
			if(i==6){
				rbWeek[i].setText(weekIntToStr(1));
			}
			rbWeek[i].setEnabled(true);
			rbWeek[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					radioWeekSingle(v.getId());
					//重新设置列表数据
					RepeatArray repeatArray = planTimeRepeatEntity.getSchedule().get(index);
					setUIForRepeatData(repeatArray);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Maps 1 to 7 to weekday characters, with 1 as Sunday and 2 as Monday; any other value yields
	 * the same as 2.
	 */
	private String weekIntToStr(int weekInt){
		String weekStr;
		switch(weekInt){
		case 1:
			weekStr = "日";
			break;
		case 2:
			weekStr = "一";
			break;
		case 3:
			weekStr = "二";
			break;
		case 4:
			weekStr = "三";
			break;
		case 5:
			weekStr = "四";
			break;
		case 6:
			weekStr ="五";
			break;
		case 7:
			weekStr ="六";
			break;
		default:
			weekStr ="一";
			break;
		}
		return weekStr;
	}
	
	/***
	 * 获取按日期的排程数据
	 *
	 *@param date
	 *选中的日期
	 */
	private void obtainDataFromServer(final String date) {
		// Fetches the dated schedule list for type phone, rebuilds planTimeEntity aligned to the
		// seven date buttons, then draws the slots of date. Every early return and the normal path
		// hide the loading view. A code other than 000 shows the server message and leaves the
		// grid as it was.
		showLoadingView();
		String type="phone";
		Subscription subscription = MyServiceDao.serviceproductschedulelist(type).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResonseObserver<ResultResponse<ServicProductScheduleEntity>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
            }

            @Override
            public void onNext(ResultResponse<ServicProductScheduleEntity> resultResponse) {
                if("000".equals(resultResponse.code)){
                	ServicProductScheduleEntity servicProductScheduleEntity = resultResponse.t;
        			// loadServiceForDateData never returns null, so loadDefCheckData always
        			// receives a value here.
        			spseEntity = loadServiceForDateData(servicProductScheduleEntity);
        			loadDefCheckData(spseEntity);
        			
        			if(spseEntity==null){
        				setUIForDate(null, date);
        				mAdapter.notifyDataSetChanged();
        				hideLoadingView();
        				return;
        			}
        			List<ServicProductScheduleEntity.ProductSchedule> prodctList = spseEntity.getData();
        			if(prodctList==null||prodctList.size()==0){
        				setUIForDate(null, date);
        				mAdapter.notifyDataSetChanged();
        				hideLoadingView();
        				return;
        			}
        			// getCurrentDate returns a copy, so later grid edits reach planTimeEntity only
        			// through dateSelectDate. When no date matches it returns an empty
        			// ScheduleArray, not null.
        			ScheduleArray currentArrayData = getCurrentDate(planTimeEntity,date);
        			if(currentArrayData==null){
        				setUIForDate(null, date);
        				mAdapter.notifyDataSetChanged();
        				hideLoadingView();
        				return;
        			}
        			List<String> valueList = currentArrayData.getTimes();
        			if(valueList==null||valueList.size()==0){
        				setUIForDate(null, date);
        				mAdapter.notifyDataSetChanged();
        				hideLoadingView();
        				return;
        			}
        			setUIForDate(currentArrayData, date);
        			mAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.makeText(TimePlanSettingActivity.this, resultResponse.msg);
                }
                hideLoadingView();
            }
        });
		addSubscription(subscription);
	}
	
	/**获取某天工作的时间*/
	private ProductPlanTimeEntity.ScheduleArray getCurrentDate(ProductPlanTimeEntity entity,String date){
		// Returns a new ScheduleArray holding the date and a copy of the times of the first entry
		// whose date equals date. With no entity, no schedule or no match, its date and times are
		// left unset.
		ProductPlanTimeEntity.ScheduleArray scheduleArray = new ProductPlanTimeEntity.ScheduleArray();
		if(entity==null||entity.getSchedule()==null||entity.getSchedule().size()==0){
			return scheduleArray;
		}
		ProductPlanTimeEntity.ScheduleArray spseProduct;
		List<ProductPlanTimeEntity.ScheduleArray> productScheduleList= entity.getSchedule();
		for(Iterator<ProductPlanTimeEntity.ScheduleArray> iterator = productScheduleList.iterator();iterator.hasNext();){
			spseProduct = iterator.next();
			if(spseProduct.getDate()==null||!date.equals(spseProduct.getDate())){
				continue;
			}
			scheduleArray.setDate(spseProduct.getDate());
			List<String> timeList = new ArrayList<String>();
			timeList.addAll(spseProduct.getTimes());
			scheduleArray.setTimes(timeList);
			return scheduleArray;
		}
		return scheduleArray;
	}
	
	/**获得重复数据*/
	private void obtainDataFromServerRepeat() {
        // Fetches the weekly plan for sid, rebuilds planTimeRepeatEntity from it and draws the
        // checked weekday. The index is checked against the schedule size, so a server array
        // shorter than seven days shows an empty grid for the missing days.
        showLoadingView();
		Subscription subscription= MyServiceDao.serviceproductschedulelistRepeat(sid).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResonseObserver<ResultResponse<ServicProductPhonePlanEntity.ServicProductPhonePlan[]>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
            }

            @Override
            public void onNext(ResultResponse<ServicProductPhonePlanEntity.ServicProductPhonePlan[]> resultResponse) {
                if("000".equals(resultResponse.code)){
                	ServicProductPhonePlan[] sppsPlans = resultResponse.t;
        			spppePhonePlans =sppsPlans;
        			repeatLoadData(spppePhonePlans);
        			int selectDate = getSelectWeek();
        			List<?> repeatSchedule = planTimeRepeatEntity.getSchedule();
        			RepeatArray repeatArray = (repeatSchedule==null||selectDate>=repeatSchedule.size()) ? null : (RepeatArray) repeatSchedule.get(selectDate);
        			if(repeatArray==null){
        				setUIForRepeatData(null);
        				mAdapter.notifyDataSetChanged();
        				hideLoadingView();
        				return;
        			}
        			List<RepeatTime> repeatList = repeatArray.getTimes();
        			if(repeatList==null||repeatList.size()==0){
        				setUIForRepeatData(null);
        				mAdapter.notifyDataSetChanged();
        				hideLoadingView();
        				return;
        			}
        			setUIForRepeatData(repeatArray);
        			mAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.makeText(TimePlanSettingActivity.this, resultResponse.msg);
                }
                hideLoadingView();
            }
        });
		addSubscription(subscription);
	}
	
	/**服务开启或关闭
	 * param isLoop 1是开启，0是关闭
	 */
	private void serviceOpenOrCloseRepeat(String isLoop){
		if(isLoop.equals(IS_LOOP)){
			obtainDataFromServerRepeat();
		}else{
			int selectDate = 0;
			Date currentDate = (Date) rbDateStting[selectDate].getTag();
			tvPhonePlanDate.setText(CalendarUtil.convertDateToSimpleStr(currentDate));
			for(RadioButton rbDateSetting : rbDateStting){
				rbDateSetting.setChecked(false);
			}
			rbDateStting[selectDate].setChecked(true);
			obtainDataFromServer(CalendarUtil.convertDateToString(currentDate));
		}
	}
	
	/**
	 * True when compareTime is at or after nowTime in string order. Example: with now at 14:30,
	 * slots 14:30 and 15:00 are kept and 14:00 is dropped, because 14:00 compareTo 14:30 is
	 * negative.
	 */
	private boolean validateDateIsOutOfTime(String nowTime,String compareTime){
		if(compareTime.compareTo(nowTime)>=0){
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds the grid list from dfValues and marks a slot selected when spseList holds a Value
	 * with an equal time. When date is today, slots earlier than the current HH:mm are left out
	 * entirely.
	 */
	private void setUIData(List<Value> spseList,String date){
		if(dfValues==null)
			return;
		productPlanTimeList.clear();
		String currentTime = CalendarUtil.getNowTime("HH:mm");
		String currentDate = CalendarUtil.getNowTime("yyyy-MM-dd");
		for(int i=0;i<dfValues.length;i++){
			String dfValue = dfValues[i];
			if(currentDate.trim().equals(date.trim())&&!validateDateIsOutOfTime(currentTime.trim(), dfValue.trim()))
				continue;
			ProductTimePlan ptPlan = new ProductTimePlan();
			if(spseList==null||spseList.size()==0){
				ptPlan.setStatus(false);
			}else{
				for(Value value : spseList){
					if(value.getTime().equals(dfValue)){
						ptPlan.setStatus(true);
						break;
					}else{
						ptPlan.setStatus(false);
					}
				}
			}
			ptPlan.setTime(dfValue);
			productPlanTimeList.add(ptPlan);
		}
	}
	
	/**
	 * Works like setUIData but matches against the plain time strings of scheduleArray; a null
	 * array or no times gives all slots unselected. Today's past slots are omitted, so for today
	 * the list is shorter than dfValues and grid positions differ from dfValues indexes.
	 */
	private void setUIForDate(ScheduleArray scheduleArray,String date){
		if(dfValues==null)
			return;
		productPlanTimeList.clear();
		String currentTime = CalendarUtil.getNowTime("HH:mm");
		String currentDate = CalendarUtil.getNowTime("yyyy-MM-dd");
		List<String> valueList=null;
		if(scheduleArray!=null){
			valueList = scheduleArray.getTimes();
		}
		for(int i=0;i<dfValues.length;i++){
			String dfValue = dfValues[i];
			if(currentDate.trim().equals(date.trim())&&!validateDateIsOutOfTime(currentTime.trim(), dfValue.trim()))
				continue;
			ProductTimePlan ptPlan = new ProductTimePlan();
			if(valueList==null||valueList.size()==0){
				ptPlan.setStatus(false);
			}else{
				for(String value : valueList){
					if(value.equals(dfValue)){
						ptPlan.setStatus(true);
						break;
					}else{
						ptPlan.setStatus(false);
					}
				}
			}
			ptPlan.setTime(dfValue);
			productPlanTimeList.add(ptPlan);
		}
	}
	
	/**
	 * A slot is selected only if a RepeatTime has the same time and status 1, so slots marked 2
	 * for removal show as unselected. Past slots are not filtered, since weekly times carry no
	 * date. A null entry or an empty time stops the scan for that slot and leaves it unselected.
	 */
	private void setUIForRepeatData(RepeatArray repeatArray){
		if(dfValues==null)
			return;
		productPlanTimeList.clear();
		List<RepeatTime> repeatTimeList=null;
		if(repeatArray!=null){
			repeatTimeList = repeatArray.getTimes();
		}
		for(int i=0;i<dfValues.length;i++){
			String dfValue = dfValues[i];
			ProductTimePlan ptPlan = new ProductTimePlan();
			if(repeatTimeList==null||repeatTimeList.size()==0){
				ptPlan.setStatus(false);
			}else{
				for(RepeatTime repeatTime : repeatTimeList){
					if(repeatTime==null){
						ptPlan.setStatus(false);
						break;
					}
					String time = repeatTime.getTime();
					if(TextUtils.isEmpty(time)){
						ptPlan.setStatus(false);
						break;
					}
					if(time.equals(dfValue)&&repeatTime.getStatus().equals("1")){
						ptPlan.setStatus(true);
						break;
					}else{
						ptPlan.setStatus(false);
					}
				}
			}
			ptPlan.setTime(dfValue);
			productPlanTimeList.add(ptPlan);
		}
	}
	
	/***
	 * 将list中的数据保存到另一个数组中
	 */
	private void loadDefCheckData(ServicProductScheduleEntity data){
		// Replaces planTimeEntity with one built from data: one ScheduleArray per ProductSchedule,
		// in the same order, with its times as strings. Price and sid come from the intent. data
		// and each value list must be non-null, which loadServiceForDateData guarantees.
		planTimeEntity = new ProductPlanTimeEntity();
		planTimeEntity.setPrice(price);
		planTimeEntity.setSid(sid);
		List<ProductPlanTimeEntity.ScheduleArray> scheduleArrays = new ArrayList<ProductPlanTimeEntity.ScheduleArray>();
		for(ServicProductScheduleEntity.ProductSchedule productSchedule : data.getData()){
			ProductPlanTimeEntity.ScheduleArray scheduleArray = new ProductPlanTimeEntity.ScheduleArray();
			scheduleArray.setDate(productSchedule.getDate());
			List<String> timeList = new ArrayList<String>();
			List<ServicProductScheduleEntity.Value> spseValueList = productSchedule.getValue();
			for(ServicProductScheduleEntity.Value entityValue : spseValueList){
				timeList.add(entityValue.getTime());
			}
			scheduleArray.setTimes(timeList);
			scheduleArrays.add(scheduleArray);
		}
		planTimeEntity.setSchedule(scheduleArrays);
    }
    
    /***
	 * 将接口数据转变成排程实体
	 */
    private ServicProductScheduleEntity loadServiceForDateData(ServicProductScheduleEntity data){
    	// Builds exactly seven ProductSchedule entries, one per date button in button order, so
    	// schedule index equals date button index. For each button it reuses the first server
    	// entry with the same trimmed date and replaces a null value list with an empty one. If
    	// there is no such entry, it makes an empty one for that date. Server entries for other
    	// dates are dropped.
    	ServicProductScheduleEntity newData = new ServicProductScheduleEntity();
    	List<ServicProductScheduleEntity.ProductSchedule> newProductScheduleList = new ArrayList<ServicProductScheduleEntity.ProductSchedule>();
    	for(int i=0;i<rbDateStting.length;i++){
			String rbDate = (String) rbDateStting[i].getTag(R.id.date_for_rb_check);
			if(data!=null&&data.getData()!=null&&data.getData().size()>0){
				List<ServicProductScheduleEntity.ProductSchedule> productScheduleList = data.getData();
				boolean hasData = false;
				for(ServicProductScheduleEntity.ProductSchedule productSchedule : productScheduleList){
					if(!productSchedule.getDate().trim().equals(rbDate.trim()))
						continue;
					List<ServicProductScheduleEntity.Value> newValueList = productSchedule.getValue();
					if(newValueList==null){
						newValueList = new ArrayList<ServicProductScheduleEntity.Value>();
						productSchedule.setValue(newValueList);
					}
					newProductScheduleList.add(productSchedule);
					hasData = true;
					break;
				}
				if(hasData)
					continue;
			}
			ServicProductScheduleEntity.ProductSchedule newProductSchedule = new ServicProductScheduleEntity.ProductSchedule();
			newProductSchedule.setDate(rbDate);
			List<ServicProductScheduleEntity.Value> newValueList = new ArrayList<ServicProductScheduleEntity.Value>();
			newProductSchedule.setValue(newValueList);
			newProductScheduleList.add(newProductSchedule);
		}
		newData.setData(newProductScheduleList);
		return newData;
    }
    
    private void repeatLoadData(ServicProductPhonePlanEntity.ServicProductPhonePlan[] productPhonePlans){
    	// Replaces planTimeRepeatEntity with sid, price and isloop 1. Each server plan becomes a
    	// RepeatArray in array order, and each time keeps its server id with status 1. The weekday
    	// buttons index by array position, not by the day value. A null array leaves the schedule
    	// at the new entity's default.
    	planTimeRepeatEntity = new ProductPlanTimeRepeatEntity();
    	planTimeRepeatEntity.setSid(sid);
		planTimeRepeatEntity.setIsloop("1");
		planTimeRepeatEntity.setPrice(price);
		if(productPhonePlans==null)
			return;
		List<ProductPlanTimeRepeatEntity.RepeatArray> repeatArrayList = new ArrayList<ProductPlanTimeRepeatEntity.RepeatArray>();
		for(ServicProductPhonePlanEntity.ServicProductPhonePlan phonePlan : productPhonePlans){
			ProductPlanTimeRepeatEntity.RepeatArray repeatArray = planTimeRepeatEntity.new RepeatArray();
			repeatArray.setDay(phonePlan.getDay());
			List<ProductPlanTimeRepeatEntity.RepeatTime> repeatTimeList = new ArrayList<ProductPlanTimeRepeatEntity.RepeatTime>();
			List<ServicProductPhonePlanEntity.Times> planEntityTimes = phonePlan.getTimes();
			for(ServicProductPhonePlanEntity.Times planEntityTime : planEntityTimes){
				ProductPlanTimeRepeatEntity.RepeatTime repeatTime = planTimeRepeatEntity.new RepeatTime();
				repeatTime.setId(planEntityTime.getId());
				repeatTime.setTime(planEntityTime.getTime());
				repeatTime.setStatus("1");
				repeatTimeList.add(repeatTime);
			}
			repeatArray.setTimes(repeatTimeList);
			repeatArrayList.add(repeatArray);
		}
		planTimeRepeatEntity.setSchedule(repeatArrayList);
    }
    
	class GridViewItemClickListener implements OnItemClickListener {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	VdsAgent.onItemClick(this, parent, view, position, id);
        	// Set on every tap, even one refused below, and returned as
        	// RESULT_DATA_IS_PLAN_CHANGED.
        	isPlanChanged = true;
        	ProductTimePlan productTimePlanItem = productPlanTimeList.get(position);
    		// The tapped cell's icon is changed directly instead of through the adapter. The
    		// item's status is changed too, so a later redraw agrees with it.
    		ImageView ivChoosePhone = (ImageView)view.findViewById(R.id.item_arrangement_phone);
    		String selectTime = productTimePlanItem.getTime().trim();
    		if(productTimePlanItem.isStatus()){
    			//判断当前时间
    			if(productTimePlanItem.getTime().compareTo(CalendarUtil.getNowTime("HH:mm"))<0&&tvPhonePlanDate.getText().toString().equals(CalendarUtil.getNowTime("yyyy-MM-dd"))){
    				showToast("不能取消比当前时间早的排程", Toast.LENGTH_SHORT);
    			}else{
    				productTimePlanItem.setStatus(false);
        			ivChoosePhone.setVisibility(View.GONE);
        			// In weekly mode a slot with a server id is kept and marked 2 so the removal
        			// can be sent back. A slot without an id was added on this screen and is
        			// simply removed. Only the first entry with that time is changed.
        			if(isLoop.equals(IS_LOOP)||isLoop.equals(IS_NOT_SETTING_LOOP)){
        				int selectWeekIndex = getSelectWeek();
            			//修改保存的数据
            			checkSelectData(String.valueOf(selectWeekIndex), selectTime, phonePlanRepeatSelectMap);
            			RepeatArray repeatArray = planTimeRepeatEntity.getSchedule().get(selectWeekIndex);
            			
        				List<RepeatTime> repeatTimeList = repeatArray.getTimes();
        				RepeatTime repeatTime;
        				int repeatTimeSize = repeatTimeList.size();
        				for(int j=0;j<repeatTimeSize;j++){
        					repeatTime = repeatTimeList.get(j);
        					if(repeatTime.getTime().equals(selectTime)){
                				if(!TextUtils.isEmpty(repeatTime.getId())){
                					repeatTime.setStatus("2");
                					break;
                				}else{
                					// The break right after the removal means the loop never reads
                					// past the shortened list with the old size.
                					repeatTimeList.remove(repeatTime);
                					break;
                				}
                			}
        				}
        				// Returning here keeps weekly edits out of dateSelectDate, which works on
        				// the dated entity.
        				return;
        			}
        			dateSelectDate(selectTime);
    			}
    		}else{//不可选转变成可选
				productTimePlanItem.setStatus(true);
				ivChoosePhone.setImageResource(R.drawable.phone_ask_phone_solid);
  				ivChoosePhone.setVisibility(View.VISIBLE);
  				//修改保存的数据
  				 if(isLoop.equals(IS_LOOP)||isLoop.equals(IS_NOT_SETTING_LOOP)){
  					int selectWeekIndex = getSelectWeek();
  					checkSelectData(String.valueOf(selectWeekIndex), selectTime, phonePlanRepeatSelectMap);
        			RepeatArray repeatArray = planTimeRepeatEntity.getSchedule().get(selectWeekIndex);
        			List<RepeatTime> repeatTimeList = repeatArray.getTimes();
        			boolean listContains = false;
        			// An existing entry, including one marked 2 earlier, is set back to 1, so its
        			// server id is kept.
        			for(RepeatTime repeatTime : repeatTimeList){//修改对应的数据
        				if(repeatTime.getTime().equals(selectTime)){
        					repeatTime.setStatus("1");
            				repeatTime.setTime(selectTime);
            				listContains = true;
            				break;
            			}
        			}
        			// A new entry has no id, which the deselect branch uses to tell a local
        			// addition from a server slot.
        			if(!listContains){//插入数据
        				RepeatTime repeatTime = planTimeRepeatEntity.new RepeatTime();
        				repeatTime.setTime(selectTime);
        				repeatTime.setStatus("1");
        				repeatTimeList.add(repeatTime);
        			}
        			return;
        		}
  				dateSelectDate(selectTime);
  				
    		}
    	}
	}
}
