/*
 * Lets a user see the team their account is linked to, or pick a team from a list and link it, or
 * remove the link. initView first puts the screen in the unlinked state, then getRelatedInfo loads
 * the link flag and the team list. setState switches between the single-team panel and the
 * selectable list and relabels the button. The button either confirms and links the checked team
 * with type "0", or unlinks the first team with type "1". After a successful change the info is
 * loaded again. Two flags track the two requests, so the shared loading view is hidden only once
 * neither request is still running.
 */
package com.peldenia.dt.pages.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.TeamDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.team.TeamRelatedEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeamRelatedActivity extends BaseActionBarActivity {
    private final String TAG = getClass().getSimpleName();
    private ListView mListView;
    private RelativeLayout rlRelated;
    private TextView tvTeamName;
    /**
     * Set through setState; decides whether the button unlinks or links.
     */
    private boolean isRelated = false;//是否已经绑定了团队

    /**
     * Kept apart from isRelatingTeam so dismissLoadingView can wait for both requests.
     */
    private boolean isGettingInfo = false; //是否正在获得绑定信息

    private boolean isRelatingTeam = false; //是否正在绑定团队

    private MyAdapter adapter;
    private List<TeamRelatedEntity.TeamlistBean> teamList;

    private Button btnRelated;
    /**
     * Index into teamList of the checked row; -1 until an adapter exists, and each new MyAdapter
     * resets it to 0.
     */
    private int checkedPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_team_related, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("关联团队");
        mListView = (ListView) findViewById(R.id.list_view);
        rlRelated = (RelativeLayout) findViewById(R.id.rl_related);
        tvTeamName = (TextView) findViewById(R.id.tv_related_team_name);

        teamList = new ArrayList<>();

        btnRelated = (Button) findViewById(R.id.btn_related);
        btnRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the button does nothing in either state.
                if (teamList != null && teamList.size() != 0) {
                    if (isRelated) {
                        // Unlinking happens right away, while linking first asks for confirmation.
                        requestReleaseRelatedTeam();
                    } else {
                        String msg = "当“关联团队咨询”将由该团队来处理订单，关联后可取消由你个人来处理";
                        showPromptDialog("提示"
                                , msg
                                , "确定关联"
                                , "暂不关联"
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hidePromptDialog();
                                        requestRelatedTeam();
                                    }
                                }
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hidePromptDialog();
                                    }
                                }
                                , true);

                    }

                }

            }
        });

        // Shows the list before any data arrives; teamList is empty but non-null here, so an
        // adapter is built and checkedPosition becomes 0.
        setState(false);

        getRelatedInfo();
    }


    private void getRelatedInfo() {
        isGettingInfo = true;
        showLoadingView();
        Subscription subscription = TeamDao.rldoctorteamlist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<TeamRelatedEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        isGettingInfo = false;
                        dismissLoadingView();
                    }

                    @Override
                    public void onNext(TeamRelatedEntity teamRelatedEntity) {
                        // isrl "1" means bound, and any other non-empty value means unbound. A
                        // null entity or an empty isrl leaves the state unchanged.
                        if (teamRelatedEntity != null && !TextUtils.isEmpty(teamRelatedEntity.getIsrl())) {
                            // isrl "1" means linked, and any other non-empty value means unlinked.
                            if ("1".equals(teamRelatedEntity.getIsrl())) {
                                isRelated = true;
                            } else {
                                isRelated = false;
                            }

                            // Replaces the list with whatever the server sent, which may be null;
                            // setState then draws the matching state from it.
                            teamList = teamRelatedEntity.getTeamlist();

                            setState(isRelated);
                        }
                        // The flag must be cleared before dismissLoadingView, or the loading view
                        // would stay up.
                        isGettingInfo = false;
                        dismissLoadingView();
                    }
                });

        addSubscription(subscription);
    }


    //关联一个团队
    private void requestRelatedTeam() {
        // The range check covers -1 and an index left over from a longer, earlier list.
        if (teamList != null && teamList.size() != 0 && checkedPosition >= 0
                && checkedPosition < teamList.size() && teamList.get(checkedPosition) != null) {
            request(teamList.get(checkedPosition).getTeamid(), "0");
        }
    }


    //解除绑定
    private void requestReleaseRelatedTeam() {
        // In the linked state the panel shows teamList.get(0), so the first entry is taken as the
        // linked team.
        if (teamList != null && teamList.size() != 0 && teamList.get(0) != null) {
            request(teamList.get(0).getTeamid(), "1");
        }
    }

    //和后台交互,绑定/解除绑定
    private void request(String teamid, String type) {
        isRelatingTeam = true;
        showLoadingView();
        Subscription subscription = TeamDao.rldoctorteam(teamid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<EmptyEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        isRelatingTeam = false;
                        dismissLoadingView();
                    }

                    @Override
                    public void onNext(EmptyEntity emptyEntity) {
                        // The reload sets isGettingInfo before this request's flag is cleared, so
                        // the dismiss call below leaves the loading view up until the reload ends.
                        getRelatedInfo();
                        isRelatingTeam = false;
                        dismissLoadingView();
                    }
                });

        addSubscription(subscription);
    }


    //设置状态
    private void setState(boolean isRelated) {
        // The parameter shadows the field, so the field is written explicitly here.
        this.isRelated = isRelated;
        setStateView(isRelated);
        setStateParam(isRelated);
    }


    //设置view状体
    private void setStateView(boolean isRelated) {
        if (isRelated) {
            rlRelated.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            btnRelated.setText("取消团队关联");
        } else {
            rlRelated.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            btnRelated.setText("关联团队咨询");
        }
    }

    //设置状态参数
    private void setStateParam(boolean isRelated) {

        if (isRelated) {
            // The name is filled only when there is exactly one team with a non-empty name;
            // otherwise the panel keeps its earlier text.
            if (teamList != null && teamList.size() == 1
                    && tvTeamName != null
                    && !TextUtils.isEmpty(teamList.get(0).getTeamname())) {
                tvTeamName.setText(teamList.get(0).getTeamname());
            }

        } else {
            if (mListView != null && teamList != null) {
                // A fresh adapter each time also resets the selection to the first row.
                adapter = new MyAdapter();
                mListView.setAdapter(adapter);
            }

        }
    }


    private void dismissLoadingView() {
        // For example, after a successful link, isGettingInfo is true because the reload has
        // started, so the loading view stays until that reload's callback clears it.
        if (!isGettingInfo && !isRelatingTeam) {
            hideLoadingView();
        }
    }


    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            // The first row is checked by default, so linking works without a tap.
            checkedPosition = teamList != null ? 0 : -1;
        }

        @Override
        public int getCount() {
            // The adapter is built only while teamList is non-null, and getCount relies on that.
            return teamList.size();
        }

        @Override
        public Object getItem(int position) {
            return teamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamRelatedActivity.this).inflate(R.layout.related_team_list_item, null);
                holder = new ViewHolder();
                holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_btn);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_team_name);
                holder.itemRoot = (LinearLayout) convertView.findViewById(R.id.item_root);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind so that a recycled row records its current
            // position, not the one it was first built for.
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing the list moves the check mark, which gives single-choice
                    // behaviour.
                    checkedPosition = position;
                    MyAdapter.this.notifyDataSetChanged();
                }
            });


            String name = teamList.get(position).getTeamname();
            // Only non-empty names are written to the row.
            if (!TextUtils.isEmpty(name)) {
                holder.tvName.setText(name);
            }

            // Only the row at checkedPosition is checked; every other row is set unchecked
            // explicitly.
            if (position == checkedPosition) {
                holder.toggleButton.setChecked(true);
            } else {
                holder.toggleButton.setChecked(false);
            }

            return convertView;
        }

        class ViewHolder {
            private ToggleButton toggleButton;
            private TextView tvName;
            private LinearLayout itemRoot;
        }
    }
}
