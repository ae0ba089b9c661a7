/*
 * Lets the user set a team's consultation price, either while creating a team or when changing an
 * existing team's price. The mode comes from the starting Intent: without both a price and a team
 * rid extra the screen creates a team, otherwise it edits that team's price. For team type 4 the
 * price is picked from a server-supplied list in a single-choice dialog; other types type it in
 * and have it checked against a server-supplied min–max range. Both fetches write minPrice and
 * maxPrice, which the "next"/"done" handler later checks against. Creation posts the team and
 * opens CreateTeamFinishActivity; editing posts the new price and returns it as the activity
 * result.
 */
package com.peldenia.dt.pages.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.peldenia.dt.api.TeamDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.Disease;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.CreateTeam;
import com.peldenia.dt.entities.team.PriceRangeEntitiy;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.utils.ActivityManager;
import com.peldenia.dt.utils.InputTools;
import com.peldenia.dt.utils.LogUtil;
import com.peldenia.utils.InputMethodUtils;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateTeamSettingPriceActivity extends BaseActionBarActivity {
	/**
	 * Read as an input extra (the current price) and also written back as the result extra holding
	 * the saved price.
	 */
	public static final String ARG_TEAM_PRICE = "arg_team_price";
	public static final String ARG_TEAM_RID = "arg_team_rid";
	public static final String DISEASES = "diseases";

	private EditText etPrice;
	private TextView tvPriceRange;
	private TextView tvTeamPrice = null;
	private String modifyPrice;
	private PopupWindow popupWindow = null;
	private List<String> priceList = new ArrayList<>();
	/**
	 * Both bounds stay 0 until a range or price-list fetch succeeds, so until then any price other
	 * than 0 fails the range check.
	 */
	private int minPrice = 0;
	private int maxPrice = 0;
	private int fromType = 1;
	/**
	 * "-1" means create mode; any other value is the rid of the team whose price is being edited.
	 */
	private String modifyRid = "-1";
	private TextView tv_price_unit;
	private AlertDialog.Builder priceDialogBuilder;

	/**
	 * Set only by the type-4 list dialog; it stays null until the user picks an entry.
	 */
	private String selectPrice;

	private View.OnClickListener priceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The builder exists only after the price list has loaded, so a tap before that does
			// nothing.
			if (priceDialogBuilder !=null)
				priceDialogBuilder.show();

		}
	};
	/**
	 * Used only in type-4 mode; it receives the selectable prices and builds the choice dialog.
	 */
	private ResonseObserver<List<String>> consultationPriceObserver = new ResonseObserver<List<String>>() {


		@Override
		public void onError(Throwable e) {
			super.onError(e);
			hideLoadingView();
		}

		@Override
		public void onCompleted() {
			hideLoadingView();
		}

		@Override
		public void onNext(List<String> strings) {
			// The list is taken as sorted: its first entry is the minimum and its last is the
			// maximum, e.g. ["30","50","100"] gives 30–100. The cast truncates, so "29.9" becomes
			// 29.
			minPrice = (int)str2float(strings.get(0));
			maxPrice = (int)str2float(strings.get(strings.size() > 0 ? strings.size()-1 : 0));
			tvPriceRange.setText("咨询价格(" + minPrice + "-" + maxPrice + "元)");
			// Sized to the list so that toArray in the dialog fills this same array, which the
			// click handler then indexes.
			String[] items = new String[strings.size()];
			showConsultationPriceDialog(strings, items);
		}
	};

	@Override
	protected View setMyContentView() {
		return getLayoutInflater().inflate(R.layout.team_create_setting_price_act, null);
	}

	@Override
	protected void initView() {
		super.initView();
		ActivityManager.getInstance().pushOneActivity(this);
		setMyActionBarTitle("咨询定价");
		setMyTextViewRight("下一步");
		tv_price_unit = (TextView) findViewById(R.id.tv_price_unit);
		etPrice = ((EditText) findViewById(R.id.et_price));
		findViewById(R.id.lay_select_price).setOnClickListener(priceOnClickListener);
		tvPriceRange = (TextView) findViewById(R.id.price_range_lable);
		Intent modifyIntent = getIntent();
		if (null != modifyIntent) {
			modifyPrice = modifyIntent.getStringExtra(ARG_TEAM_PRICE);
			modifyRid = modifyIntent.getStringExtra(ARG_TEAM_RID);
			fromType = getIntent().getIntExtra("team_type", 1);
			// If either extra is missing, both fall back together, so the screen is in create mode
			// and the "30" default is never shown in the field.
			if(null == modifyRid || null == modifyPrice){
				modifyRid = "-1";
				modifyPrice = "30";
			}
		}
		if(!modifyRid.equals("-1")){
			setMyTextViewRight("完成");
			etPrice.setText(modifyPrice);
		}
		// Puts the cursor after any prefilled price.
		etPrice.setSelection(etPrice.getText().length());
		InputTools.keyBoard(etPrice, "open");
		getPriceRange();
		if (fromType == 4) {
			setMyActionBarTitle("设置价格");
			// INVISIBLE rather than GONE keeps the layout space while the dialog replaces typed
			// input.
			etPrice.setVisibility(View.INVISIBLE);
			tv_price_unit.setText("请选择");
		}
	}

	@Override
	public void clickMyTextViewRight() {
		super.clickMyTextViewRight();
		if(modifyRid.equals("-1")){
			InputTools.hideKeyboard(etPrice);
			createTeam();
		}else{
			try {
				String createTeamPrice = etPrice.getText().toString();
				// In edit mode a type-4 list choice overrides the text, but if nothing was picked
				// the text field's value (possibly the prefilled price) is used.
				if (fromType == 4 && !TextUtils.isEmpty(selectPrice)) {
					createTeamPrice = selectPrice;
				}
				// Empty or non-numeric text throws NumberFormatException, which the catch turns
				// into the range toast.
				double settingPrice = Double.valueOf(createTeamPrice);
				// Normalises the text before sending, e.g. "30" becomes "30.0", and this value is
				// also what the result Intent carries.
				modifyPrice = String.valueOf(settingPrice);
				// A zero price skips the range check and only needs confirmation, so it can be
				// saved even when minPrice is above 0.
				if (0 == settingPrice) {
					showPromptDialog("咨询定价", "确定将定价设置为0元？", "是的", "不，再想想", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hidePromptDialog();
							modifyTeamPrice(modifyPrice, modifyRid);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hidePromptDialog();
						}
					}, true);
				} else if (settingPrice > maxPrice || settingPrice < minPrice) {
					// The bounds are inclusive: with a range of 10–200, 200 passes and 200.5 is
					// rejected.
					ToastUtils.makeText(this,"您输入的价格必须在" + minPrice + "-" + maxPrice + "元之间有效!");
				} else {
					modifyTeamPrice(modifyPrice, modifyRid);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.makeText(this,"您输入的价格必须在" + minPrice + "-" + maxPrice + "元之间有效!");
			}
		}
	}

	/**
	 * 咨询定价范围
	 */
	private void getPriceRange() {
		if (fromType == 4) {//从价格列表中选择
			showLoadingView();
			// Loading is hidden by consultationPriceObserver on completion or error.
			addSubscription(ConsultationDao.dpricelist("2").subscribe(
					consultationPriceObserver));
		}else{//按价格范围输入
			// Fetched on the IO scheduler and delivered on the main thread, because onNext updates
			// a TextView.
			Subscription subscription = TeamDao.dteampricerange().subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ResonseObserver<PriceRangeEntitiy>() {
						// Left empty because onNext and onError already hide the loading view.
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							hideLoadingView();
						}

						@Override
						public void onNext(PriceRangeEntitiy priceRangeEntitiy) {
							if (null != priceRangeEntitiy) {
								minPrice = (int)str2float(priceRangeEntitiy.getMinprice());
								maxPrice = (int)str2float(priceRangeEntitiy.getMaxprice());
								tvPriceRange.setText("咨询价格(" + minPrice + "-" + maxPrice + "元)");
							} else {
								LogUtil.e(TAG, "咨询定价范围 priceRangeEntitiy = null");
							}
							hideLoadingView();
						}
					});
			addSubscription(subscription);
		}
	}

	/**
	 * Yields 0 for null, empty or unparsable text, e.g. "abc" gives 0, so a bad bound becomes 0.
	 */
	private float str2float(String string){
		float price = 0f;
		if (!TextUtils.isEmpty(string)) {
			try {
				price = Float.valueOf(string);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return price;
	}

	/**
	 * 新建团队
	 */
	private void createTeam() {
		String createTeamPrice = etPrice.getText().toString();
		//类型4的团队使用列表中选中的价格,未选择时不往下走流程
		if (fromType == 4){
			// Type 4 ignores the text field entirely and relies only on the dialog selection.
			createTeamPrice = selectPrice;
			if (TextUtils.isEmpty(createTeamPrice)) {
				ToastUtils.makeText(getApplicationContext(), "请设置价格");
				return;
			}
		}
		String teamName = getIntent().getStringExtra("reqTeamName");
		String teamDes = getIntent().getStringExtra("reqTeamDes");
		String teamAvatar = getIntent().getStringExtra("argTeamAvatar");
		String teamBackgroud = getIntent().getStringExtra("req_team_background");
		ArrayList<Disease> diseases = getIntent().getParcelableArrayListExtra(DISEASES);
		final List<String> diseasesString = new ArrayList<>();
		// Only disease ids go to the server; a missing or empty list sends an empty list.
		if(diseases != null && diseases.size() > 0){
			for (Disease disease : diseases){
				diseasesString.add(disease.getId());
			}
		}
		int teamType = getIntent().getIntExtra("team_type", 1);

		// Final so the confirmation dialog's listener can send this same map later.
		final Map<String, Object> hashMap = new HashMap<>();
		hashMap.put("name", teamName);
		hashMap.put("desc", teamDes);
		hashMap.put("type", String.valueOf(teamType));
		hashMap.put("diseases", diseasesString);
		if (teamAvatar == null) {
			hashMap.put("headphoto", "");
		} else {
			hashMap.put("headphoto", teamAvatar);
		}

		
		// Type-4 teams send no background key at all, while other types send an empty string when
		// none was given.
		if(teamType != 4){
			if (teamBackgroud == null) {
				hashMap.put("background", "");
			} else {
				hashMap.put("background", teamBackgroud);
			}
		}
		// The raw text is sent as entered, unlike edit mode, which sends the normalised double
		// string.
		hashMap.put("price", createTeamPrice);

		try {
			// Non-numeric text such as "abc" throws here, lands in the catch and sends no
			// request.
			double settingPrice = Double.valueOf(createTeamPrice);

			if (0 == settingPrice) {
				showPromptDialog("咨询定价", "确定将定价设置为0元？", "是的", "不，再想想", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidePromptDialog();
						createForClient(hashMap);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidePromptDialog();
					}

				}, true);
			} else if (settingPrice > maxPrice || settingPrice < minPrice) {
				ToastUtils.makeText(this,"您输入的价格必须在" + minPrice + "-" + maxPrice + "元之间有效!");
			} else {
				createForClient(hashMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeText(this,"您输入的价格必须在" + minPrice + "-" + maxPrice + "元之间有效!");
		}
	}

	private void createForClient(final Map<String, Object> hashMap) {
		// The TypeToken keeps the generic CreateTeam type so the response can be parsed into it.
		Type typeEntity = new TypeToken<CreateTeam>() {}.getType();
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteamcreate", hashMap, typeEntity, new HttpResponseHandler<ResponseParams<CreateTeam>>() {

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
				// "000" is the success code; any other code shows the server's message and stays
				// on this screen.
				if(data.getCode().equals("000")){
					CreateTeam createTeam = data.getObj();
					// Overwrites the returned price with the string this screen submitted before
					// passing it on.
					createTeam.setPrice((String)hashMap.get("price"));
					gotoNext(createTeam);
				}else{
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

	/**
	 * 修改团队价格
	 * @param price 修改后的价格
	 * @param rid 团队RID
	 */
	private void modifyTeamPrice(final String price, String rid) {
		Map<String, String> params = new HashMap<>();
		params.put("teamid", rid);
		// Type "5" selects the price field in the team-info update, with value carrying the new
		// price.
		params.put("type", "5");
		params.put("value", price);
		httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteaminfomodify", params, new TypeToken<EmptyEntity>(){}.getType(), new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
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
			public void onSuccess(String rawOutput, ResponseParams<EmptyEntity> response) {
				super.onSuccess(rawOutput, response);
				if(response.getCode().equals("000")){
					showToast("设定咨询价格成功", Toast.LENGTH_SHORT);
					Intent modifyPriceIntent = new Intent();
					// The caller receives the normalised price, e.g. "30.0", under the same key it
					// passed in.
					modifyPriceIntent.putExtra(ARG_TEAM_PRICE, price);
					setResult(RESULT_OK, modifyPriceIntent);
					// The keyboard is hidden before finish because the field was opened with the
					// keyboard in initView.
					InputTools.hideKeyboard(etPrice);
					finish();
				}else{
					showToast(response.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
			}
		});
	}

	/**
	 * 新建团队跳转
	 */
	private void gotoNext(CreateTeam createTeam) {
		// Name, description, avatar and background are re-read from the Intent; only rid and the
		// prices come from the server response.
		String teamName = getIntent().getStringExtra("reqTeamName");
		String teamDes = getIntent().getStringExtra("reqTeamDes");
		String teamAvatar = getIntent().getStringExtra("argTeamAvatar");
		String teamBackgroud = getIntent().getStringExtra("req_team_background");

		Intent finishIntent = new Intent(this, CreateTeamFinishActivity.class);
		TeamItem teamItem = new TeamItem();
		teamItem.setRid(createTeam.getRid());
		// Uses the same "team_type" default of 1 as initView and createTeam.
		teamItem.setType(String.valueOf(getIntent().getIntExtra("team_type", 1)));
		teamItem.setPrice(createTeam.getPrice());
		teamItem.setMaxprice(createTeam.getMaxprice());
		teamItem.setMinprice(createTeam.getMinprice());
		teamItem.setTeamname(teamName);
		teamItem.setDesc(teamDes);
		teamItem.setPname(teamAvatar);
		teamItem.setBackground(teamBackgroud);
		finishIntent.putExtra("team_item", teamItem);
		// This activity is not finished here, so it stays on the back stack beneath the finish
		// screen.
		startActivity(finishIntent);

	}

	/**
	 * 咨询定价dialog
	 * @param strings 可选价格列表
	 * @param items 承接价格列表的数组
	 */
	private void showConsultationPriceDialog(List<String> strings, final String[] items) {
		// Rebuilt whenever a price list arrives; -1 starts the dialog with no entry checked.
		priceDialogBuilder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(strings.toArray(items), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tv_price_unit .setVisibility(View.VISIBLE);
								// Shows the choice with its currency unit, e.g. "50" appears as
								// "50元", and reveals the unit label.
								tv_price_unit.setText(items[which] + "元");
								selectPrice = items[which];
								InputMethodUtils.hideSoftInput(CreateTeamSettingPriceActivity.this);
								dialog.dismiss();
							}
						}).setTitle(getResources().getString(R.string.team_price_setting));
	}
}
