/*
 * Searches lectures by keyword and lists live sessions first, then videos, in one list. The
 * results field holds the entities in the same order as the adapter's labels, so a tapped row's
 * position selects its entity. A video opens straight in the player. A live entry first fetches
 * its detail and then opens either the sign-up detail screen or the live screen, depending on its
 * status. Both requests are registered through addSubscription.
 */
package com.peldenia.dt.pages.live;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.live.app.LiveIntent;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.ui.LiveDetailActivity;
import com.norrivia.live.ui.VideoPlayActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.api.LiveDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.live.LiveSearchResultEntity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索讲座：按关键字查直播与视频；点直播看详情（预约中的可报名），点视频播放
 */
public class SearchForLecturesActivity extends BaseActionBarActivity {
    /**
     * Status value that sends a live entry to the sign-up detail screen.
     */
    private static final String LIVE_SIGN_UP = "11";

    private EditText keyword;
    private ArrayAdapter<String> adapter;
    /** 与列表各行对应：直播或视频 */
    private final List<Object> results = new ArrayList<>();

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.search_for_lectures_activity, null);
    }

    @Override
    public void initView() {
        super.initView();
        setMyActionBarTitle("搜索讲座");
        keyword = (EditText) findViewById(R.id.search_keyword);
        ListView listView = (ListView) findViewById(R.id.search_result_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, including before the first
        // search.
        listView.setEmptyView(findViewById(R.id.search_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(results.get(position));
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // The input is trimmed, so whitespace-only input counts as empty and no request is sent.
        String text = keyword.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("请输入关键字", Toast.LENGTH_SHORT);
            return;
        }
        // The old results are replaced only in onNext, so a request that never delivers a value
        // leaves the previous list on screen.
        addSubscription(LiveDao.searchlive(text).subscribe(new ResonseObserver<LiveSearchResultEntity>() {
            @Override
            public void onNext(LiveSearchResultEntity result) {
                // Both lists are cleared together so that results and adapter rows stay aligned by
                // position.
                results.clear();
                adapter.clear();
                // Either list may be null; lives are added before videos, so the positions of live
                // entries come first.
                if (result.getLivelist() != null) {
                    for (LiveSearchResultEntity.LivelistBean live : result.getLivelist()) {
                        results.add(live);
                        // Label shape: a bracketed kind, the lecture name, two spaces, then the
                        // doctor name.
                        adapter.add("【直播】" + live.getName() + "  " + live.getDoctorname());
                    }
                }
                if (result.getVideolist() != null) {
                    for (LiveSearchResultEntity.VideolistBean video : result.getVideolist()) {
                        results.add(video);
                        adapter.add("【视频】" + video.getName() + "  " + video.getDoctorname());
                    }
                }
            }
        }));
    }

    private void open(Object item) {
        // Anything that is not a video is treated as a live entry, which holds because only these
        // two types are added to results.
        if (item instanceof LiveSearchResultEntity.VideolistBean) {
            // A video needs no further request and opens directly by its id.
            VideoPlayActivity.startActivityWithVideoId(this, ((LiveSearchResultEntity.VideolistBean) item).getVideoid(), 2);
            return;
        }
        final String liveId = ((LiveSearchResultEntity.LivelistBean) item).getLiveid();
        // The detail request runs on an I/O thread, and its result comes back on the main thread,
        // where the next activity is started.
        addSubscription(com.norrivia.live.api.LiveDao.getlivedetail(liveId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<LiveDetailEntity>() {
                    @Override
                    public void onNext(LiveDetailEntity entity) {
                        // Calling equals on the constant keeps a null status on the else branch
                        // instead of throwing.
                        if (LIVE_SIGN_UP.equals(entity.getStatus())) {
                            startActivity(LiveDetailActivity.getStartIntentAsSignUp(SearchForLecturesActivity.this, liveId, entity));
                        } else {
                            // Every other status hands the fetched detail to LiveIntent.
                            LiveIntent.startLive(SearchForLecturesActivity.this, entity);
                        }
                    }
                }));
    }
}
