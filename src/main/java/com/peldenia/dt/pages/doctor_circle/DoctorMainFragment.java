/*
 * Shows the circle home sections: it first renders the JSON cached in preferences, then fetches a
 * fresh list on every resume and replaces both the adapter data and the cache. It also listens on
 * RxBus for DoctorNewCount and DoctorAddCount events and updates two badge views obtained from the
 * DoctorCircleCallBack that the adapter also receives. circleHomeList is shared by the cache,
 * network and error paths.
 */
package com.peldenia.dt.pages.doctor_circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.app.RxBus;
import com.norrivia.base.ui.BaseFragment;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.R;
import com.peldenia.dt.api.UnionGroupDao;
import com.peldenia.dt.entities.DoctorAddCount;
import com.peldenia.dt.entities.DoctorNewCount;
import com.peldenia.dt.entities.RankEntity;
import com.peldenia.dt.entities.doctorcircle.BaseDoctorCircleEntity;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;
import com.peldenia.dt.pages.doctor_circle.adapter.DoctorCircleAdapter;
import com.peldenia.dt.pages.doctor_circle.callback.DoctorCircleCallBack;
import com.peldenia.dt.widgets.BadgeView;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class DoctorMainFragment extends BaseFragment {

    private View rootView;

    private TextView mTextViewTitle;

    private DoctorCircleAdapter mAdapter;

    private EmptyLayout mEmptyLayout;

    private RecyclerView mRecyclerView;

    private DoctorCircleCallBack doctorCircleCallBack;

    public static final int DOCTOR_NEW_DOC = 10291;

    public static final int DOCTOR_UNREAD = 10290;

    /**
     * Last list put on screen, from cache or network; onError checks its size to decide whether to
     * show the error layout.
     */
    private List<BaseDoctorCircleEntity> circleHomeList = new ArrayList<>();

    private final Gson gson = new Gson();

    /**
     * Preferences key under which loadData stores the serialized list and getLocalData reads it
     * back.
     */
    private final static String CONFIG_CIRCLE = "config_circle";

    /**
     * 每次回到页面时刷新医生圈数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // On first display onCreateView has already rendered the cache, so this request replaces
        // it with server data.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doctor_main, container, false);
        initParams();
        initView();
        return rootView;
    }


    private void initParams() {
        // Created before initView because the adapter takes it and the badge handlers read their
        // views from it.
        doctorCircleCallBack = new DoctorCircleCallBack(getActivity());
    }

    private void initView() {
        mTextViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mEmptyLayout = (EmptyLayout) rootView.findViewById(R.id.empty_layout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.buildDrawingCache(false);
        mAdapter = new DoctorCircleAdapter(new ArrayList<BaseDoctorCircleEntity>(), doctorCircleCallBack);
        mRecyclerView.setAdapter(mAdapter);


        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                loadData();
            }
        });
        //先显示本地缓存的列表
        getLocalData();

        /**
         * 接收消息数和新医生数的变化，更新角标
         */
        addSubscription(RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(final Object o) {
                // Any other event type on the bus is ignored.
                if (o instanceof DoctorNewCount) {
                    int count = ((DoctorNewCount) o).count;
                    handleDoctorMessageCount(count);
                } else if (o instanceof DoctorAddCount) {
                    int count = ((DoctorAddCount) o).count;
                    handleNewDoctorCount(count);
                }
            }
        }));
    }

    private void getLocalData() {
        // A missing or empty cache string skips the cache entirely, leaving the adapter empty and
        // the empty layout unchanged.
        String configCircleDb = PrefUtils.getString(getContext(), CONFIG_CIRCLE);
        if (!TextUtils.isEmpty(configCircleDb)) {
            // Rank rows were saved as RankEntity and the circle rows with their circles: read each
            // back as such, as the adapter casts them.
            circleHomeList = new ArrayList<>();
            for (JsonElement element : new JsonParser().parse(configCircleDb).getAsJsonArray()) {
                // Each cached element must carry an integer "type" member; it picks RankEntity for
                // TYPE_LIST and the base class for every other type.
                int type = element.getAsJsonObject().get("type").getAsInt();
                BaseDoctorCircleEntity entity = gson.fromJson(element, type == BaseDoctorCircleEntity.TYPE_LIST
                        ? RankEntity.class : BaseDoctorCircleEntity.class);
                // Sections of TYPE_MY_CIRCLE get MyCircleEntity elements; every other type gets
                // HotCircleEntity.
                Type circles = type == BaseDoctorCircleEntity.TYPE_MY_CIRCLE ? new TypeToken<List<MyCircleEntity>>() {
                }.getType() : new TypeToken<List<HotCircleEntity>>() {
                }.getType();
                // The "list" member is parsed again with the element type chosen above and stored
                // in place; a null list stays null.
                entity.setList(entity.getList() == null ? null : (List) gson.fromJson(element.getAsJsonObject().get("list"), circles));
                circleHomeList.add(entity);
            }
            // addData appends, which shows the cache only because this runs once, from initView,
            // while the adapter is still empty.
            mAdapter.addData(circleHomeList);
            mAdapter.notifyDataSetChanged();
            // Type 4 when the cache held rows; a cached empty array gives type 2.
            mEmptyLayout.setType(circleHomeList.size() > 0 ? 4 : 2);

        }

    }

    private void loadData() {
        addSubscription(UnionGroupDao.requestDoctorCircleInfo().subscribe(new ResonseObserver<List<BaseDoctorCircleEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(List<BaseDoctorCircleEntity> baseDoctorCircleEntities) {
                circleHomeList = baseDoctorCircleEntities;
                // setNewData replaces the adapter content, unlike the append used for the cache,
                // so cached rows are not duplicated.
                mAdapter.setNewData(DoctorMainFragment.this.circleHomeList);
                mAdapter.notifyDataSetChanged();
                // The whole response is cached as JSON; getLocalData relies on each serialized
                // element carrying its "type" member.
                String doctorList = gson.toJson(baseDoctorCircleEntities);
                PrefUtils.putString(getContext(), CONFIG_CIRCLE, doctorList);
                mEmptyLayout.setType(baseDoctorCircleEntities.size() > 0 ? 4 : 5);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Whatever is already shown, cached or earlier, stays on screen; the error layout
                // appears only when the list is empty.
                if (DoctorMainFragment.this.circleHomeList.size() <= 0)
                    mEmptyLayout.setType(1);
            }
        }));
    }

    private void handleDoctorMessageCount(int count) {
        // When the callback has no badge view yet, the count is dropped and not kept for later.
        if (doctorCircleCallBack.getRecentBadgeView() != null) {
            // Counts are capped for display: 150 shows "99". Zero or a negative count hides the
            // badge, though its text is still set.
            if (count > 0) {
                badgeInfo(true, doctorCircleCallBack.getRecentBadgeView(), count > 99 ? "99" : String.valueOf(count));
            } else {
                badgeInfo(false, doctorCircleCallBack.getRecentBadgeView(), String.valueOf(count));
            }
        }
    }

    private void handleNewDoctorCount(int count) {
        if (doctorCircleCallBack.getNewDoctorBadgeView() != null) {
            if (count > 0) {
                badgeInfo(true, doctorCircleCallBack.getNewDoctorBadgeView(), count > 99 ? "99" : String.valueOf(count));
            } else {
                badgeInfo(false, doctorCircleCallBack.getNewDoctorBadgeView(), String.valueOf(count));
            }
        }
    }

    /**
     * The text is set whether the badge is shown or hidden.
     */
    private void badgeInfo(boolean hasMessage, BadgeView badgeView, String number) {
        if (hasMessage) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
        badgeView.setText(number);
    }
}
