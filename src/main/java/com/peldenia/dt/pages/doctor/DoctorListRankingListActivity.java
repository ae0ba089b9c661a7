/*
 * Shows a monthly ranking of doctors, fetched from the server, in a list whose first three rows
 * carry medal icons. initView builds the list view and its adapter over one shared list, then
 * loadData reads an optional rid extra and getRankList posts it to the rank endpoint. The success
 * callback refills that shared list, numbers each entry, switches between the list and the empty
 * layout, and sets the title to the month of the first entry. onNewIntent repeats the load for a
 * new rid, and a tap on the right-hand action bar item opens the history ranking screen.
 */
package com.peldenia.dt.pages.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.torbevio.im.common.IMMessageType;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.RankEntity;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 医圈排行榜
 */
public class DoctorListRankingListActivity extends BaseActionBarActivity {

    private ListView listView;
    /**
     * The adapter is built over this same instance, and the request callback changes it in place,
     * so notifyDataSetChanged picks up the new rows.
     */
    private List<RankEntity> list;
    private LinearLayout emptyLayout;
    private RankingAdapter adapter;
    /**
     * Medal icons indexed by zero-based rank, so only ranks 0, 1 and 2 have an entry; the adapter
     * checks rank < 3 before indexing.
     */
    private int[] rankingRes = new int[]{R.drawable.icon_circle_first, R.drawable.icon_circle_second, R.drawable.icon_circle_third};
    public String rid;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_ranking_list, getMyRootView(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //每次初始化时,清空缓存
        PrefUtils.putInt(getBaseContext(), getTopMsgKey(), 0);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("排行榜");
        listView = (ListView) findViewById(R.id.ranking_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.rank_empty_layout);
        list = new ArrayList<>();
        adapter = new RankingAdapter(list, this);
        listView.setAdapter(adapter);
        // Only the first launch goes through getIntent() here; later intents to an existing
        // instance arrive through onNewIntent.
        loadData(getIntent());
    }

    private void loadData(Intent intent) {
        String rid = intent.getStringExtra("rid");
        // A null or empty rid both send an empty string, so a request is always made.
        if (!TextUtils.isEmpty(rid)) {
            getRankList(rid);
        } else {
            getRankList("");
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Reloads with the new intent's rid, so a reused instance does not keep showing the list
        // it was created with.
        loadData(intent);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        Intent intent = new Intent();
        intent.setClass(this, HistoryRankListActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing history screen in the task is reused and the
        // activities above it are removed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void getRankList(String rid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rid", rid);
        // The anonymous TypeToken subclass keeps the generic List<RankEntity> type, which erasure
        // would otherwise lose, so the response body can be parsed as a list.
        Type type = new TypeToken<List<RankEntity>>() {
        }.getType();
        String CHECK_PAY_ORDER = "topten";
        httpPost(Config.getServerUrlPrefix() + "app/v1/rank", CHECK_PAY_ORDER, params, type, new HttpResponseHandler<ResponseParams<List<RankEntity>>>() {

            @Override
            public void onSuccess(String resultCode, ResponseParams<List<RankEntity>> response) {
                super.onSuccess(resultCode, response);
                // Only result code "000" updates the screen; any other code leaves the previous
                // rows and visibility as they were.
                if ("000".equals(resultCode)) {
                    list.clear();
                    if (response.getObj() != null) {
                        list.addAll(response.getObj());
                    }
                    // Ranks are the zero-based positions in the server's order, so the third entry
                    // gets 2 and therefore the third medal.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setRankNum(i);
                    }
                    // A missing or empty obj shows the empty layout and resets the title;
                    // otherwise the title becomes the first entry's datamonth.
                    if (response.getObj() == null || response.getObj().size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        setMyActionBarTitle("排行榜");
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        setMyActionBarTitle(response.getObj().get(0).getDatamonth());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the loading view and onFinish hides it, bracketing the request.
                showLoadingView();
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // On a network failure the list stays visible with whatever rows it already held,
                // rather than the empty layout showing.
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });
    }

    /**
     * Combines the current doctor's uid with an IM message type constant, so each account has its
     * own stored counter; it assumes CacheManager already holds the doctor's main info.
     */
    public static String getTopMsgKey() {
        return "TOP_MSG_" + CacheManager.getInstance().getDocMainInfo().getUid() +
                IMMessageType.MSG_TYPE_20_33;
    }

    /**
     * Rows are read from the activity's list, the same instance that is passed to the constructor.
     */
    class RankingAdapter extends AdapterBase<RankEntity> {

        protected RankingAdapter(List<RankEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_doctor_list, null);
            }
            final RankEntity rankEntity = list.get(position);
            final ImageView mIvCircleRankingLogo = obtainViewFromViewHolder(convertView, R.id.iv_circle_ranking_logo);
            final SimpleDraweeView mIvCircleRankingAvatar = obtainViewFromViewHolder(convertView, R.id.iv_circle_ranking_avatar);
            final TextView mTvCircleRankingDoctorName = obtainViewFromViewHolder(convertView, R.id.tv_circle_ranking_doctor_name);
            final TextView mTvCircleRankingAtmosphere = obtainViewFromViewHolder(convertView, R.id.tv_circle_ranking_atmosphere);
            final TextView mTvCircleRankingDoctorHospital = obtainViewFromViewHolder(convertView, R.id.tv_circle_ranking_doctor_hospital);
            final LinearLayout mLlCircleRankingItem = obtainViewFromViewHolder(convertView, R.id.ll_circle_ranking_list_item);
            mIvCircleRankingLogo.setVisibility(rankEntity.getRankNum() < 3 ? View.VISIBLE : View.GONE);
            // Example: rank 1 shows the second medal, while rank 5 hides the icon and sets the
            // transaction drawable, so a recycled row does not keep an old medal.
            mIvCircleRankingLogo.setImageResource(rankEntity.getRankNum() < 3 ? rankingRes[rankEntity.getRankNum()] : R.drawable.transaction);
            // The order count is hidden when it is empty, although its text is still formatted
            // with the 次 suffix.
            mTvCircleRankingAtmosphere.setVisibility(!TextUtils.isEmpty(rankEntity.getOrdercount()) ? View.VISIBLE : View.GONE);
            mTvCircleRankingAtmosphere.setText(String.format("%s次", rankEntity.getOrdercount()));
            mTvCircleRankingDoctorName.setText(rankEntity.getName());
            mTvCircleRankingDoctorHospital.setText(rankEntity.getHospital() + " " + rankEntity.getDept());
            FrescoImageLoader.displayImagePublic(mIvCircleRankingAvatar, rankEntity.getPhoto(),
                    ResizeOptionsUtils.createWithDP(mContext, 48, 48));
            // The listener is set again on every call, so a recycled row opens the doctor for its
            // current entry by passing that entry's rid.
            mLlCircleRankingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Intent intent = new Intent();
                    intent.putExtra("rid", rankEntity.getRid());
                    intent.setClass(DoctorListRankingListActivity.this, DoctorInfoActivity_.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
