/*
 * Lets the host doctor pick consultation members for a service detail. It is started with a
 * service id and the members chosen earlier. loadData fetches the host and the candidate list, and
 * candidates whose ids match an earlier choice are pre-ticked. The adapter's list is the only
 * record of which candidates are selected, and both the click listener and the count label read
 * it. Pressing "完成" returns the host plus the ticked candidates as RESULT_OK under SELECT_MEMBERS.
 */
package com.norrivia.consultation.dt.ui.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.base.view.divider.DividerItemDecoration;
import com.norrivia.consultation.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.entities.MemberInfo;
import com.norrivia.consultation.dt.entities.MemberItem;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemberActivity extends BaseActivity {

    private TextView title;
    private TextView desc;
    private ImageView memberSelectStatus;
    private TextView select_count_text;
    private RecyclerView recyclerView;
    private SimpleDraweeView head_image;
    private MemberAdapter adapter;
    /**
     * Set only when a response carries a host; while null, submitMember does nothing.
     */
    private MemberItem hostMemberItem;

    /**
     * Limit on candidates besides the host. The count label's "/2人" text is written separately in
     * setSelectCountText, so changing this value does not change the label.
     */
    private int MAX_SELECT = 2;
    private EmptyLayout lay_empty;
    private View lay_content;

    public static final String SELECT_MEMBERS = "select_members";
    /**
     * Earlier choices from the intent; may be null, in which case nothing is pre-ticked.
     */
    private ArrayList<MemberItem> selectMemberList;
    private static final String SERVICEDETAIL_ID = "servicedetailid";
    private String servicedetailid;

    private MemberAdapter.MemberItemOnClickListener memberItemOnClickListener = new MemberAdapter.MemberItemOnClickListener() {
        @Override
        public void onClick(View view, MemberItem item, int position) {
            // The count is read from the adapter's list as it stands when the callback runs. With
            // MAX_SELECT 2, a count of 3 fails the check, so the item's flag is cleared and the
            // list redrawn, and the count label keeps its previous value.
            if (canSelect()) {
                setSelectCountText(getSelectCount());
            } else {
                ToastUtils.makeText(getApplicationContext(), "会诊成员已满");
                item.setSelect(false);
                adapter.notifyDataSetChanged();
            }
        }

        private boolean canSelect() {
            return getSelectCount() <= (MAX_SELECT);
        }
    };

    public static Intent startIntent(Context context,String servicedetailid,ArrayList<MemberItem> list){
        Intent intent=new Intent(context,MemberActivity.class);
        intent.putExtra(SERVICEDETAIL_ID,servicedetailid);
        intent.putParcelableArrayListExtra(SELECT_MEMBERS, list);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        servicedetailid =getIntent().getStringExtra(SERVICEDETAIL_ID);
        // An absent extra yields null, which mergeSelectData tolerates.
        selectMemberList = getIntent().getParcelableArrayListExtra(SELECT_MEMBERS);
        initBar();
        initView();
        loadData(servicedetailid);
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("会诊成员选择");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        bar.setMenu("完成", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                submitMember();
            }
        });
    }

    /**
     * Builds the result with the host first, forced to host and selected, followed by each ticked
     * candidate with its host flag cleared. These flags are set on the same objects the adapter
     * holds.
     */
    private void submitMember() {
        // 主持医生信息尚未加载成功时不提交
        if (adapter != null && hostMemberItem != null) {
            ArrayList<MemberItem> list = new ArrayList<>();
            List<MemberItem> memberList = adapter.getList();
            hostMemberItem.setHost(true);
            hostMemberItem.setSelect(true);
            list.add(hostMemberItem);
            for (MemberItem item : memberList) {
                if (item.isSelect()) {
                    item.setHost(false);
                    list.add(item);
                }
            }
            // The host is counted too, hence MAX_SELECT + 1. For example, host plus two candidates
            // gives 3 and is accepted, while host alone gives 1 and is refused with the second
            // toast.
            if (list.size() > (MAX_SELECT + 1)) {
                ToastUtils.makeText(this, "医生选择数量不能超过" + (MAX_SELECT) + "个");
            } else if (list.size() < 2) {
                ToastUtils.makeText(this, "至少选择一名除自己外的医生");
            } else {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(SELECT_MEMBERS, list);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    private void initView() {
        lay_empty = (EmptyLayout) findViewById(R.id.lay_empty);
        // The empty layout is set to type 2 before loading; the observer later switches it to 1 on
        // error and to 4 on success.
        lay_empty.setType(2);
        // Tapping the empty layout reruns loadData with the same service id.
        lay_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                loadData(servicedetailid);
            }
        });
        lay_content = findViewById(R.id.lay_content);

        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);
        select_count_text = (TextView) findViewById(R.id.select_count_text);
        memberSelectStatus = (ImageView) findViewById(R.id.member_select_status);
        head_image = (SimpleDraweeView) findViewById(R.id.head_image);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAdapter(memberItemOnClickListener);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.div_member_list);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void loadData(String servicedetailid) {
        // The subscription is handed to addSubscription. The fetch runs on the IO scheduler and
        // results arrive on the main thread, where the views are updated.
        addSubscription(ConsultationDao.teammembersconvert(servicedetailid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<MemberInfo>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        lay_empty.setType(1);
                    }

                    @Override
                    public void onNext(MemberInfo response) {
                        // A null response leaves the screen in its loading state with no count
                        // update.
                        if (response != null) {
                            lay_empty.setType(4);
                            lay_content.setVisibility(View.VISIBLE);

                            // Without a host in the response, hostMemberItem stays null, which
                            // blocks submitMember.
                            if (null != response.getHost()) {
                                MemberItem memberItem = response.getHost();
                                hostMemberItem = memberItem;
                                title.setText(String.format("%s  %s", memberItem.getDoctorname(), memberItem.getSubdeptname()));
                                desc.setText(memberItem.getHospital());
                                memberSelectStatus.setVisibility(View.VISIBLE);
                                FrescoImageLoader.displayImagePublic(head_image,
                                        memberItem.getHeadUrl(),
                                        ResizeOptionsUtils.createWithDP(MemberActivity.this.getApplicationContext(), 48, 48),
                                        new ResizeOptions(300, 300));
                            }

                            if (null != response.getList() && response.getList().size() > 0) {
                                List<MemberItem> memberList = response.getList();
                                // Pre-ticking must happen before the items are added, so the first
                                // redraw and the count already reflect earlier choices.
                                mergeSelectData(memberList);
                                adapter.getList().addAll(memberList);
                                adapter.notifyDataSetChanged();
                            }
                            // Runs even when the candidate list is empty, so the label shows the
                            // zero count.
                            setSelectCountText(getSelectCount());
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Compares every candidate with every earlier choice by id; ids of earlier
                    // choices must be non-null. It only sets flags to true and never clears a flag
                    // the server already set.
                    private void mergeSelectData(List<MemberItem> memberList) {
                        if (selectMemberList != null) {
                            for (MemberItem memberItem : memberList) {
                                for (MemberItem item : selectMemberList) {
                                    if (item.getId().equals(memberItem.getId())) {
                                        memberItem.setSelect(true);
                                    }
                                }

                            }
                        }

                    }
                })

        );
    }

    /**
     * Counts only ticked candidates in the adapter's list; the host is not part of that list and
     * is never counted.
     */
    private int getSelectCount() {
        int select_count = 0;
        List<MemberItem> memberList = adapter.getList();
        for (MemberItem memberItem : memberList) {
            if (memberItem.isSelect()) {
                select_count++;
            }
        }
        return select_count;
    }

    private void setSelectCountText(int count) {
        // The count sits at index 1, right after the opening parenthesis.
        String select_text = String.format("(%s人/2人）", count);
        if (count == 0) {
            select_count_text.setText(select_text);
        } else {
            // Only the character at index 1 gets the theme color; for count 1 the text is
            // "(1人/2人）" with just "1" colored, while a count of 0 is shown uncolored.
            SpannableString spannableString = new SpannableString(select_text);
            spannableString.setSpan(new
                            ForegroundColorSpan(this.getResources().getColor(R.color.theme_color)),
                    1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            select_count_text.setText(spannableString);
        }
    }

}
