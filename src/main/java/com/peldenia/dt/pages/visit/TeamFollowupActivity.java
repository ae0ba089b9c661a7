/*
 * Shows a team's follow-ups on two pager tabs ("进行中" and "已完成"), each a TeamFollowupFragment built
 * from the team id, and a slide-in overlay listing symptom tags for filtering them. The team id is
 * read from the launching intent, and each tab change reloads the tag list for that tab's
 * follow-up type ("1" or "2") from the server. Picking or clearing a tag stores its rid in
 * symptomid and calls notifyDataSetChanged on the pager adapter. That adapter rebuilds every page
 * and passes the new symptomid to each fragment. The overlay and its adapter are built once, on
 * the first onResume, and are reused afterwards.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.visit.TeamSymptomusage;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：随访列表
 */
public class TeamFollowupActivity extends BaseActionBarActivity {
    /**
     * Intent extra key under which the caller passes the team id.
     */
    public static final String TEAMID = "team_id";
    /**
     * Argument key under which each fragment receives the selected symptom id.
     */
    public static final String FRAGMENT_SYMPOTOMID = "symptomid";
    private TabLayout tabLayout;
    private ViewPager vpArrange;

    private RelativeLayout filterView;   // 筛选布局（图层底部）
    private int selectedRow;  // 标签被选中样式
    private TextView textViewConfirm;
    private ListView labelList;
    private ArrayList<TeamSymptomusage> tagArray = new ArrayList<>();
    private TagAdapter tagAdapter;
    private String type, value;  // 筛选条件（确定后）
    private String typeTemp, valueTemp; //筛选条件（临时）
    /**
     * Follow-up type sent with the tag request; the tab listener sets "1" for the first tab and
     * "2" for the second.
     */
    private String followupType = "1";
    private TextView tvClearSearch;
    private String teamId;
    /**
     * Rid of the chosen tag; empty means no tag filter, which is also what clearing the filter
     * restores.
     */
    private String symptomid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // teamId must be set here before the tag request or the pager fragments read it, because
        // both send it as "teamid"/"arg_teamid".
        teamId = getIntent().getStringExtra(TEAMID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title bar listeners are set again and the filter fields are
        // reset each time the screen returns.
        actionBar();
    }

    @Override
    protected void initView() {
        super.initView();
        vpArrange = (ViewPager) findViewById(R.id.vp_arrange);
        ArrangeAdapter arrangeAdapter = new ArrangeAdapter(getSupportFragmentManager());
        vpArrange.setAdapter(arrangeAdapter);
        tabLayout = (TabLayout) findViewById(R.id.team_followup_tab);
        tabLayout.setupWithViewPager(vpArrange);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // The listener moves the pager itself, so a tab tap also switches the page;
                // positions other than 0 and 1 leave followupType unchanged.
                vpArrange.setCurrentItem(i);
                if (i == 0) {
                    followupType = "1";
                    loadFilterData(followupType);
                } else if (i == 1) {
                    followupType = "2";
                    loadFilterData(followupType);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void actionBar() {
        ImageView imageViewLeft = (ImageView) findViewById(R.id.image_left);
        ImageView imageViewRight = (ImageView) findViewById(R.id.image_right);
        ImageView ivFilter = (ImageView) findViewById(R.id.image_search_filter);
        TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewTitle.setText("团队随访");
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with RESULT_OK and an empty intent, so the caller gets a result without
                // extras.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        imageViewRight.setImageResource(R.drawable.add_patient_btn);
        imageViewRight.setVisibility(View.VISIBLE);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamFollowupActivity.this,
                        TeamPatientActivity.class);
                // The patient screen expects the team id under "arg_teamId", a different key from
                // TEAMID.
                intent.putExtra("arg_teamId", teamId);
                startActivity(intent);
            }
        });
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterView();
            }
        });
        // These defaults are restored on every resume; typeTemp/valueTemp become type/value only
        // through confirmFilterView.
        selectedRow = -1;
        type = "0";
        value = "";
        typeTemp = "0";
        valueTemp = "";
        // The null check builds the overlay only once; tagAdapter is created first because
        // initFilterView attaches it to the list.
        if (filterView == null) {
            tagAdapter = new TagAdapter();
            initFilterView();
        }
    }

    @Override
    protected View setMyActionBarView() {
        return getLayoutInflater().inflate(R.layout.followup_actionbar_layout, null);
    }

    /**
     * Recreates the list if it is null, so the tag adapter's count and lookups never see a null
     * list.
     */
    public ArrayList<TeamSymptomusage> getTagArray() {
        if (tagArray == null) {
            tagArray = new ArrayList<>();
        }
        return tagArray;
    }

    public void setTagArray(ArrayList<TeamSymptomusage> tagArray) {
        // Replaces the list only when the new one is non-null and differs element by element;
        // tagAdapter must already exist, which holds once actionBar has run.
        if (tagArray != null && !getTagArray().equals(tagArray)) {
            this.tagArray = tagArray;
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible, Back closes it instead of leaving the screen. Visibility
        // becomes GONE only when the hide animation ends.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterView.getVisibility() == View.VISIBLE) {
            hideFilterView(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 功能：初始化筛选布局
     */
    private void initFilterView() {
        filterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.team_followup_filter, null);
        textViewConfirm = (TextView) filterView.findViewById(R.id.textView_confirm);
        labelList = (ListView) filterView.findViewById(R.id.listView);
        tvClearSearch = (TextView) filterView.findViewById(R.id.textView_clear_search);
        LinearLayout llFilterCancel = (LinearLayout) filterView.findViewById(R.id.ll_filter_cancel);
        labelList.setAdapter(tagAdapter);
        filterView.setVisibility(View.GONE);
        // The overlay is added to the root view above the page content and starts hidden;
        // showFilterView makes it visible.
        getMyRootView().addView(filterView);

        // 清空查询条件
        tvClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing marks every tag as not chosen, empties symptomid and rebuilds the
                // pages, so both tabs show unfiltered follow-ups again.
                if (tagArray != null && tagArray.size() != 0) {
                    for (TeamSymptomusage symptomusage : tagArray) {
                        symptomusage.setIsChoose("0");
                    }
                }
                tagAdapter.notifyDataSetChanged();
                symptomid = "";
                hideFilterView(false);
                vpArrange.getAdapter().notifyDataSetChanged();
            }
        });

        llFilterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterView(false);
            }
        });

        // Returning true consumes every touch on the overlay background, so taps never reach the
        // pager underneath.
        filterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 只让ListView能点击，子父级组件均不能点击
                return true;
            }
        });

        //listview条目监听
        labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Only one tag can be chosen: all flags are reset before the tapped one is set to
                // "1".
                for (TeamSymptomusage symptomusage : tagArray) {
                    symptomusage.setIsChoose("0");
                }
                TeamSymptomusage teamSymptomusage = tagArray.get(position);
                teamSymptomusage.setIsChoose("1");
                tagAdapter.notifyDataSetChanged();
                // The tag's rid becomes the filter; the pager refresh then passes it to each
                // fragment through instantiateItem.
                symptomid = teamSymptomusage.getRid();
                vpArrange.getAdapter().notifyDataSetChanged();
                vpArrange.getAdapter().notifyDataSetChanged();
                hideFilterView(false);
            }
        });

        // First tag load, using the initial type "1" to match the first tab.
        loadFilterData(followupType);
    }

    /**
     * 功能：显示筛选布局
     */
    private void showFilterView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay becomes visible as the slide-in starts, so the slide-in animation
                // can be seen.
                filterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The half-transparent black dimming (alpha 0x7F) is applied only after the slide
                // finishes.
                filterView.setBackgroundColor(0x7F000000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterView.startAnimation(animation);
        // Redraws the rows so the current selection flags show each time the overlay opens.
        tagAdapter.notifyDataSetChanged();
    }

    private void loadFilterData(String followupType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("teamid", teamId);
        map.put("type", followupType);
        // The TypeToken tells the request helper to parse the response body as a list of
        // TeamSymptomusage.
        Type type = new TypeToken<List<TeamSymptomusage>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/followup", "dteamsymptomusage", map, type,
                new HttpResponseHandler<ResponseParams<List<TeamSymptomusage>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(ResponseParams<List<TeamSymptomusage>> data) {
                        super.onSuccess(data);
                        // Only code "000" counts as success; otherwise the server's message is
                        // shown and the current tags stay.
                        if (data.getCode().equals("000")) {
                            // The list is refilled in place rather than replaced, because
                            // TagAdapter reads this same instance through getTagArray.
                            tagArray.clear();
                            tagArray.addAll(data.getObj());
                            tagAdapter.notifyDataSetChanged();
                        } else {
                            showToast(data.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        super.onFailure(error);
                        // Network or parse failures leave the tag list unchanged and only show a
                        // generic toast.
                        showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 功能：隐藏筛选布局
     *
     * @param isConfirm 是否为点击确定隐藏
     */
    private void hideFilterView(boolean isConfirm) {
        final boolean iConfirm = isConfirm;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The dimming is removed first so only the panel slides out; the view is set to
                // GONE once the animation ends.
                filterView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setVisibility(View.GONE);
                if (iConfirm) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterView.startAnimation(animation);
    }

    /**
     * 功能：标签筛选确定
     */
    private void confirmFilterView() {
        // Copies the temporary filter pair into the confirmed fields, then hides the overlay with
        // isConfirm set to true.
        type = typeTemp;
        value = valueTemp;
        hideFilterView(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to every fragment the manager holds, so the follow-up pages receive
        // results of screens they launched.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.visit_arrange, null);
    }

    /**
     * 适配器
     */
    class ArrangeAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{"进行中", "已完成"};

        public ArrangeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both cases differ only in "arg_type" ("1" in progress, "2" completed); team id and
            // current symptomid are copied into the arguments.
            Fragment retFragment = new Fragment();
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    retFragment = new TeamFollowupFragment();
                    args.putString("arg_type", "1");
                    args.putString("arg_teamid", teamId);
                    args.putString(FRAGMENT_SYMPOTOMID, symptomid);
                    retFragment.setArguments(args);
                    break;

                case 1:
                    retFragment = new TeamFollowupFragment();
                    args.putString("arg_type", "2");
                    args.putString("arg_teamid", teamId);
                    args.putString(FRAGMENT_SYMPOTOMID, symptomid);
                    retFragment.setArguments(args);
                    break;
            }
            return retFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment it already added for this position and calls
            // getItem only the first time, so the current symptomid is pushed here on every
            // instantiation.
            TeamFollowupFragment f = (TeamFollowupFragment) super.instantiateItem(container, position);
            f.setSymptomid(symptomid);
            return f;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the two titles; toUpperCase leaves these Chinese
            // titles unchanged.
            return titles[position % titles.length].toUpperCase();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so the pager rebuilds them on each notifyDataSetChanged
            // instead of keeping stale pages.
            return POSITION_NONE;
        }
    }

    private class TagAdapter extends BaseAdapter {
        /**
         * These fields are overwritten on each getView call, so they only ever hold views of the
         * last row drawn.
         */
        private TextView textViewTag;
        private TextView textViewNumber;
        private RelativeLayout relativeLayout;

        @Override
        public int getCount() {
            return getTagArray().size();
        }

        @Override
        public Object getItem(int position) {
            return getTagArray().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every branch below must reset both background and check
            // icon.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.team_followup_tag_list_item, null);
            }
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.bg);
            textViewTag = (TextView) convertView.findViewById(R.id.textView_tag);
            textViewNumber = (TextView) convertView.findViewById(R.id.textView_number);
            ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            TeamSymptomusage entity = getTagArray().get(position);
            textViewTag.setText(entity.getName());
            // A tag with an empty count is forced to not chosen, so it can never show as selected.
            if (TextUtils.isEmpty(entity.getCount())) {
                entity.setIsChoose("0");
            }
            // Shows the count in parentheses, e.g. count "3" gives "(3)"; an empty count gives
            // "()".
            textViewNumber.setText("(" + entity.getCount() + ")");
            // A chosen tag gets the gray background and visible check icon; any other gets a
            // transparent background and a hidden icon.
            if ("1".equals(entity.getIsChoose())) {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.my_gray_line));
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                ivSelect.setVisibility(View.GONE);
            }
            return convertView;
        }
    }


}
