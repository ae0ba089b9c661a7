/*
 * Shows the follow-up templates for one disease and lets the user tick several, then sends the
 * ticked template ids to the server. initView reads the disease id and name from the launching
 * intent, shows the name and calls loadData, which posts "templatelist"; on code "000" the list
 * goes to setContent. setContent builds MyAdaper and shows the "完成" right action only when the
 * list is non-empty. clickMyTextViewRight reads the adapter's position-keyed tick map, collects
 * the tid of each ticked row and passes them to saveClick, which posts "attendtemplate" and closes
 * the screen on "000". The adapter is the shared state: it stays null until a non-empty list has
 * loaded.
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.visit.DiseaseItemEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 随访模板选择界面
 *
 */
public class TemplateSelectActivity extends BaseActionBarActivity implements View.OnClickListener{
	/**
	 * Intent extra keys the launcher sets: RID is sent as the did parameter of the list request,
	 * and RID_NAME is shown after the 病种 label.
	 */
	public static final String RID_NAME="RID_NAME";
	public static final String RID="RID";//病种id
	
	private View lay_content,lay_empty;

	private TextView text_title,text_add_template;
	private ListView list_view;
	
	/**
	 * Null until setContent receives a non-empty list; clickMyTextViewRight checks this before
	 * reading selections.
	 */
	private MyAdaper adaper;

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.template_select_activity, null);
	}

	protected void initView() {
		super.initView();
		setMyActionBarTitle("随访模板选择");

		list_view = (ListView) findViewById(R.id.list_view);
		lay_content = findViewById(R.id.lay_content);
		lay_empty = findViewById(R.id.lay_empty);
		text_add_template = (TextView) findViewById(R.id.text_add_template);
		text_title = (TextView) findViewById(R.id.text_title);

		// Opens the new-template screen. In this class loadData is only called from initView, so
		// this list is not refreshed by that screen.
		text_add_template.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);

				Intent intent = new Intent(getApplicationContext(),AddNewTemplateActivity.class);
				TemplateSelectActivity.this.startActivity(intent);
			}
		});
		
		String rid=getIntent().getStringExtra(RID);
		String name=getIntent().getStringExtra(RID_NAME);
		
		text_title.setText("病种："+name);

		loadData(rid);
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		if(adaper!=null&&adaper.getMap()!=null){
			List<String> saveList=new ArrayList<>();
			SparseArray<Boolean> arrayClick=adaper.getMap();
			List<DiseaseItemEntity> listData=adaper.getDataList();
			// Walks positions in list order, so ids are sent in display order; for example, ticks
			// on rows 0 and 2 of three give [tid0, tid2].
			for(int i=0;i<listData.size();i++){
				// rows that were never shown have no entry and count as unselected
				if(arrayClick.get(i, false)){
					String id=listData.get(i).getTid();
					saveList.add(id);
				}
			}

			if(saveList.size()==0){
				ToastUtils.makeText(getBaseContext(), "你还没有选择随访模板！");
			}else{
				// The request parameter under "tid" is a String[], so the collected ids are copied
				// into an array of the same length.
				String[] dataArray = new String[saveList.size()] ;

				for(int i=0;i<saveList.size();i++){
					dataArray[i]=saveList.get(i);
				}
				
				saveClick(dataArray);
			}

		}else{
			ToastUtils.makeText(getBaseContext(), "请稍后再试~");
		}
	}

	private void saveClick(String[] data) {
		// The map holds the whole id array under one key, so all ticked templates go out in a
		// single request.
		HashMap<String, String[]> params = new HashMap<>();
		params.put("tid", data);
		
		httpPost(Config.getServerUrlPrefix() + "app/v1/template", 
				"attendtemplate",
				params, 
				new TypeToken<EmptyEntity>(){}.getType(), 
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
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				hideLoadingView();
			}

			@Override
			public void onSuccess(String code,ResponseParams<EmptyEntity> obj) {
				super.onSuccess(code, obj);
				// "000" is the success code here; any other code only hides the loading view, and
				// no message is shown.
				if (obj.getCode().equals("000")) {

					ToastUtils.makeText(getBaseContext(), "选择成功！");
					finish();
					
				} else{
					hideLoadingView();
				}

			}

		});
	}
	
	private void loadData(String rid) {
		
		HashMap<String, String> params=new HashMap<String, String>();
		// The disease id from the intent is sent as "did". If the extra was absent, a null value
		// goes into the map.
		params.put("did", rid);
		
		httpPost(Config.getServerUrlPrefix() + "app/v1/template", 
				"templatelist",
				params, 
				new TypeToken<List<DiseaseItemEntity>>(){}.getType(), 
				new HttpResponseHandler<ResponseParams<List<DiseaseItemEntity>>>() {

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
			public void onFailure(VolleyError error) {
				super.onFailure(error);
				hideLoadingView();
			}

			@Override
			public void onSuccess(String code,ResponseParams<List<DiseaseItemEntity>> obj) {
				super.onSuccess(code, obj);
				// Only a success code reaches setContent; otherwise neither the content layout nor
				// the empty layout is switched.
				if (obj.getCode().equals("000")) {
					setContent(obj.getObj());
				} else{
					hideLoadingView();
				}

			}

		});
	}

	private void setContent(List<DiseaseItemEntity> list) {
		// A null or empty list shows the empty layout and creates no adapter, so a later
		// right-action click shows the "请稍后再试~" toast.
		if(list!=null&&list.size()>0){
			showLayContent();

			// A new adapter starts with an empty tick map, so a reload clears all earlier
			// selections.
			adaper=new MyAdaper(list, this);
			list_view.setAdapter(adaper);
			setMyTextViewRight("完成");
		}else{
			showLayEmpty();
		}
	}

	private void showLayContent() {
		lay_content.setVisibility(View.VISIBLE);
		lay_empty.setVisibility(View.GONE);	
	}
	
	private void showLayEmpty() {
		lay_content.setVisibility(View.GONE);
		lay_empty.setVisibility(View.VISIBLE);	
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
	}

	private class MyAdaper extends AdapterBase<DiseaseItemEntity>{
		/**
		 * Maps a row position to its ticked state. getView adds an entry the first time a row is
		 * bound.
		 */
		private SparseArray<Boolean> map=new SparseArray<>();
		protected MyAdaper(List<DiseaseItemEntity> dataList, Context context) {
			super(dataList, context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.template_select_item, parent,false);
			}
			TextView text_name = (TextView) obtainViewFromViewHolder(convertView, R.id.text_name);
			TextView text_desc = (TextView) obtainViewFromViewHolder(convertView, R.id.text_desc);
			final ImageView img_template_select_click=(ImageView) obtainViewFromViewHolder(convertView, R.id.img_template_select_click);

			// The null check comes first because SparseArray.get returns null for a missing key,
			// and unboxing null would throw.
			if(map.get(position)!=null&&  map.get(position)){
				img_template_select_click.setVisibility(View.VISIBLE);
			}else{
				// Storing false here guarantees the click listener below finds an entry for this
				// position, so its unboxing map.get(position) cannot hit null.
				map.put(position, false);
				img_template_select_click.setVisibility(View.INVISIBLE);
			}

			final DiseaseItemEntity item = getDataList().get(position);
			text_name.setText(item.getName());
			text_desc.setText(item.getDesc());

			// A new listener is set on each bind because recycled views are reused for other
			// positions. Each listener captures this row's position and icon.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(map.get(position)){
						map.put(position, false);
						img_template_select_click.setVisibility(View.INVISIBLE);
					}else{
						map.put(position, true);
						img_template_select_click.setVisibility(View.VISIBLE);
					}
				}

			});

			return convertView;
		}

		public SparseArray<Boolean> getMap() {
			return map;
		}
		
	}


}
