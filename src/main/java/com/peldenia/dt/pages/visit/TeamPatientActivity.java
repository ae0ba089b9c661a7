/*
 * Shows a team's patients as an alphabetical list grouped under pinyin initial headers, with a
 * side letter index and a slide-in tag filter panel. Each time the screen resumes, it requests two
 * things from the server: the patient list, filtered by the committed type and value, and the
 * team's tag list. The patient result is given pinyin sort keys, one header row is added per
 * initial, the rows are sorted, and the list goes to MyAdapter. The filter panel edits only
 * typeTemp and valueTemp; confirming copies them into type and value, and the patients are fetched
 * again once the hide animation ends.
 */
package com.peldenia.dt.pages.visit;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.team.TeamPatientEntity;
import com.peldenia.dt.entities.team.TeamTagEntity;
import com.peldenia.dt.pages.patient.ShowPatientInfoActivity;
import com.peldenia.dt.pages.team.PatientShareActivity;
import com.peldenia.dt.utils.PinyinUtil;
import com.peldenia.dt.widgets.CustomImageView;
import com.peldenia.dt.widgets.ListViewLetterIndicator;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 团队病人成员列表
 */
public class TeamPatientActivity extends BaseDtActivity implements ListViewLetterIndicator.OnLetterSelectListener {
    /**
     * Intent extra key for the team id that initParam reads; an empty value ends the screen.
     */
    public static final String ARG_TEAM_ID = "arg_teamId";
    public static final String DATA = "DATA";
    public static final String TEAMID = "TEAMID";
    /**
     * Read as an int defaulting to 0 and passed on unchanged to the share page under the same key
     * string.
     */
    public static final String ARG_TEAM_TYPE = "ARG_TEAM_TYPE";//团队传过来的type
    public static final int TEAM_TYPE_FROM_UNION = 1;//联合团队

    /**
     * The committed filter sent with every patient request; type is "0" or "1" and value is a tag
     * text, with "" meaning no tag.
     */
    private String teamId;
    private String type;//过滤类型type：开关打开为1，否则为0
    private String value;//过滤标签value

    /**
     * Draft filter edited while the panel is open; it reaches type and value only through
     * confirmFilterView.
     */
    private String typeTemp;//过滤类型type：开关打开为1，否则为0
    private String valueTemp;//过滤标签value
    /**
     * Index in tagArray of the last tapped tag, or -1 before any tap; the tag click handler uses
     * it to clear the earlier choice.
     */
    private int selectedRow;

    private ImageView imageViewLeft;//后退
    private ImageView imageViewFilter;//过滤
    private ImageView imageViewAdd;//添加

    private ListView listView;
    private ListViewLetterIndicator letterIndicator;
    private TextView textViewAlert;

    private RelativeLayout filterView;
    private TextView textViewCancel;
    private Switch switchButton;
    private ListView labelList;
    private TextView textViewConfirm;

    /**
     * Both lists are created lazily by their getters, so the adapters see an empty list rather
     * than null before the first response.
     */
    private ArrayList<TeamTagEntity> tagArray;
    private ArrayList<TeamPatientEntity> dataArray;

    private MyAdapter adapter;
    private TagAdapter tagAdapter;
    private RelativeLayout box_hint;
    private Button button;

    /**
     * Lazily creates the list so MyAdapter.getCount returns 0 before the first server reply.
     */
    public ArrayList<TeamPatientEntity> getDataArray() {
        if (dataArray == null) {
            dataArray = new ArrayList<>();
        }
        return dataArray;
    }

    /**
     * Null is ignored, and a list equal element by element to the current one causes no refresh;
     * otherwise the list is replaced and the adapter redraws. The adapter must already exist, and
     * initParam creates it.
     */
    public void setDataArray(ArrayList<TeamPatientEntity> dataArray) {
        if (dataArray != null && !getDataArray().equals(dataArray)) {
            this.dataArray = dataArray;
            adapter.notifyDataSetChanged();
        }
    }

    public ArrayList<TeamTagEntity> getTagArray() {
        if (tagArray == null) {
            tagArray = new ArrayList<>();
        }
        return tagArray;
    }

    /**
     * Same rules as setDataArray, applied to the tag list and the filter panel's adapter.
     */
    public void setTagArray(ArrayList<TeamTagEntity> tagArray) {
        if (tagArray != null && !getTagArray().equals(tagArray)) {
            this.tagArray = tagArray;
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View setMyActionBarView() {
        return getLayoutInflater().inflate(R.layout.team_patient_actionbar, null);
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_patient_content, null);
    }

    /**
     * finish() does not stop this method, so the defaults below are still set even when the team
     * id is missing.
     */
    @Override
    protected void initParam() {
        super.initParam();
        teamId = getIntent().getStringExtra(ARG_TEAM_ID);
        if (TextUtils.isEmpty(teamId)) {
            showToast("teamId is null", Toast.LENGTH_SHORT);
            finish();
        }
        // Starting state: no tag row tapped, switch off ("0") and no tag (""), for both the
        // committed and the draft filter.
        selectedRow = -1;
        type = "0";
        value = "";
        typeTemp = "0";
        valueTemp = "";
        // The adapters are created here; setDataArray, setTagArray and initView all use them.
        adapter = new MyAdapter();
        tagAdapter = new TagAdapter();
    }

    @Override
    protected void initView() {
        super.initView();
        imageViewLeft = (ImageView) findViewById(R.id.image_left);
        imageViewFilter = (ImageView) findViewById(R.id.image_filter);
        imageViewAdd = (ImageView) findViewById(R.id.image_add);
        listView = (ListView) findViewById(R.id.listView);
        letterIndicator = (ListViewLetterIndicator) findViewById(R.id.listView_indicator);
        textViewAlert = (TextView) findViewById(R.id.textView_alert);
        box_hint = (RelativeLayout) findViewById(R.id.box_hint);
        button = (Button) findViewById(R.id.button);

        // The patient list starts bound to the lazily created empty data list.
        listView.setAdapter(adapter);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                TeamPatientActivity.this.finish();
            }
        });
        imageViewFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showFilterView();
            }
        });
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(TeamPatientActivity.this, PatientShareActivity.class);
                intent.putExtra("arg_team_id", teamId);
                intent.putExtra("ARG_TEAM_TYPE", getIntent().getIntExtra(ARG_TEAM_TYPE, 0));
                TeamPatientActivity.this.startActivity(intent);
            }
        });
        // The side index reports letter presses to onLetterSelected and onLetterCanceled below.
        letterIndicator.setOnLetterSelectListener(this);
        // The button inside the empty-list hint runs the add button's handler through
        // performClick, so both open the share page.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                imageViewAdd.performClick();
            }
        });
        // The filter panel is built once here and then only shown or hidden.
        initFilterView();
    }

    /**
     * Inflates the filter panel, binds the tag list to tagAdapter and adds the panel, hidden, to
     * the root view so it can cover the page when shown.
     */
    private void initFilterView() {
        filterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.team_patient_filter, null);
        textViewCancel = (TextView) filterView.findViewById(R.id.textView_cancel);
        textViewConfirm = (TextView) filterView.findViewById(R.id.textView_confirm);
        switchButton = (Switch) filterView.findViewById(R.id.switch_btn);
        labelList = (ListView) filterView.findViewById(R.id.listView);
        labelList.setAdapter(tagAdapter);

        filterView.setVisibility(View.GONE);
        getMyRootView().addView(filterView);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                hideFilterView(false);
            }
        });
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                confirmFilterView();
            }
        });
        // Returning true consumes every touch on the panel, so taps on its dimmed area do not
        // reach the patient list underneath.
        filterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The switch changes only the draft typeTemp; cancelling leaves the committed type
        // untouched.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                VdsAgent.onCheckedChanged(this, compoundButton, isOpen);
                if (isOpen) {
                    typeTemp = "1";
                } else {
                    typeTemp = "0";
                }
            }
        });
        // Keeps at most one tag chosen. Example with tags A and B: tapping A sets it chosen,
        // valueTemp becomes A's tag and selectedRow becomes 0. Tapping A again unchosen it and
        // sets valueTemp to "". Tapping B then clears row 0, chooses B and sets selectedRow to 1.
        labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                if (selectedRow == i) {//如果之前被选中了，则切换选中状态
                    if ("1".equals(getTagArray().get(i).getIsChosen())) {//当前是选中状态
                        valueTemp = "";
                        getTagArray().get(i).setIsChosen("0");//将列表的选择状态置为未选中
                    } else {//当前状态是未选中状态
                        getTagArray().get(i).setIsChosen("1");//将列表的选择状态置为选中
                        valueTemp = getTagArray().get(i).getTag();
                    }
                } else {
                    // The size check keeps the old index from going past the end when a newer,
                    // shorter tag list has replaced the old one.
                    if (selectedRow != -1 && selectedRow < getTagArray().size()) {//如果当前有选中的，则取消该选中
                        getTagArray().get(selectedRow).setIsChosen("0");
                    }
                    getTagArray().get(i).setIsChosen("1");//将列表的是否选中置为选中
                    valueTemp = getTagArray().get(i).getTag();
                    selectedRow = i;
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Before sliding in, the panel is reset to the committed filter. The switch follows type,
     * valueTemp is set back to value, and only tags whose text equals value are marked chosen, so
     * drafts left by an earlier cancel are dropped.
     */
    private void showFilterView() {
        if ("1".equals(type)) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        valueTemp = value;
        for (TeamTagEntity entity : getTagArray()) {
            if (value.equals(entity.getTag())) {
                entity.setIsChosen("1");
            } else {
                entity.setIsChosen("0");
            }
        }
        tagAdapter.notifyDataSetChanged();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel becomes visible only when the animation starts, and the dim background
                // is added only after it ends.
                filterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A black colour with alpha 0x7f, which dims the page behind the panel.
                filterView.setBackgroundColor(0x7f000000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterView.startAnimation(animation);
    }

    /**
     * Removes the dim background at the start of the slide-out and hides the panel at the end.
     * When isConfirm is true, the patient list is requested again only after the animation has
     * finished.
     */
    private void hideFilterView(final boolean isConfirm) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.filter_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setVisibility(View.GONE);
                if (isConfirm) {
                    obtainTeamPatientFromServer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterView.startAnimation(animation);
    }

    /**
     * The drafts are committed before the hide starts, so the request fired at the end of the
     * animation already sends the new type and value.
     */
    private void confirmFilterView() {
        type = typeTemp;
        value = valueTemp;
        hideFilterView(true);
    }

    /**
     * Both lists are fetched on every resume, so returning from the share or patient pages shows
     * fresh data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        obtainTeamPatientFromServer();
        obtainTeamTagFromServer();
    }

    /**
     * The three put calls read the type field, because the local Type variable of the same name is
     * declared only after them.
     */
    private void obtainTeamPatientFromServer() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("teamid", teamId);
        paramsMap.put("type", type);
        paramsMap.put("value", value);
        Type type = new TypeToken<List<TeamPatientEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteampatientfriendslist", paramsMap, type,
                new HttpResponseHandler<ResponseParams<List<TeamPatientEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(String url, ResponseParams<List<TeamPatientEntity>> result) {
                        super.onSuccess(url, result);
                        // Only a "000" result code changes the list; any other code leaves the
                        // current rows and hint as they are.
                        if ("000".equals(result.getCode())) {
                            ArrayList<TeamPatientEntity> dataArray = (ArrayList<TeamPatientEntity>) result.getObj();
                            // An empty result clears the list, shows the hint and returns before
                            // constructDataAndShow.
                            if (dataArray == null || dataArray.isEmpty()) {
                                setDataArray(new ArrayList<TeamPatientEntity>());
                                box_hint.setVisibility(View.VISIBLE);
                                return;
                            }
                            // A non-empty result hides the empty-list hint before the rows are
                            // built.
                            box_hint.setVisibility(View.GONE);
                            constructDataAndShow(dataArray);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }
                });
    }

    private void obtainTeamTagFromServer() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("teamid", teamId);
        Type type = new TypeToken<List<TeamTagEntity>>() {
        }.getType();
        httpPost(Config.getServerUrlPrefix() + "app/v1/team", "dteamtag", paramsMap, type,
                new HttpResponseHandler<ResponseParams<List<TeamTagEntity>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(String url, ResponseParams<List<TeamTagEntity>> result) {
                        super.onSuccess(url, result);
                        // On "000" the tag list is replaced; setTagArray ignores a null object.
                        if ("000".equals(result.getCode())) {
                            ArrayList<TeamTagEntity> tagArray = (ArrayList<TeamTagEntity>) result.getObj();
                            setTagArray(tagArray);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView();
                    }
                });
    }

    /**
     * 组装数据并显示
     *
     * @param dataArray
     */
    private void constructDataAndShow(ArrayList<TeamPatientEntity> dataArray) {
        // Builds the sectioned list in place. Each patient gets a pinyin key and item type 1, one
        // header of type 0 is added per distinct first key character, and the whole list is sorted
        // by key.
        if (dataArray == null) return;
        //此hashSet 用来保存联系人拼音的首字母，每个首字母生成一个索引项
        HashSet<String> hashSet = new HashSet<>();
        for (TeamPatientEntity entity : dataArray) {
            try {
                String pinyin = PinyinUtil.getInstance().getPingYin(entity.getName().toUpperCase());
                // An empty pinyin gets the key "~~", which sorts after the letters, and is filed
                // under "#".
                if (pinyin.length() == 0) {
                    entity.setFirstPinYinChar("#");
                    entity.setPinYin("~~");
                } else {
                    // The header letter comes from the first pinyin character, uppercased.
                    entity.setFirstPinYinChar(String.valueOf(pinyin.charAt(0)).toUpperCase());
                    //拼音只有一个字符时重复一次，使其排在同字母的索引项之后
                    if (pinyin.length() == 1) {
                        entity.setPinYin(pinyin.toUpperCase() + pinyin.toUpperCase());
                    } else {
                        entity.setPinYin(pinyin.toUpperCase());
                    }
                }
                entity.setItemType(1);
                // Records this patient's initial, so the later loop creates exactly one header per
                // initial.
                hashSet.add(String.valueOf(entity.getPinYin().charAt(0)));
            } catch (Exception e) {
                // Any failure, e.g. a null name, files the patient under the "#" index item.
                entity.setFirstPinYinChar("#");
                entity.setPinYin("~~");
                entity.setItemType(1);
                hashSet.add("~");
            }
        }
        // Each header's key is its single initial, which sorts just before every longer key that
        // starts with it. The "~" key is shown as "#".
        for (String tmpString : hashSet) {
            TeamPatientEntity dataItem = new TeamPatientEntity();
            if (tmpString.equals("~"))
                dataItem.setFirstPinYinChar("#");
            else
                dataItem.setFirstPinYinChar(String.valueOf(tmpString));
            dataItem.setPinYin(tmpString);
            dataItem.setItemType(0);
            dataArray.add(dataItem);
        }
        // Case-insensitive key order puts each header first in its group. Example: the keys "L",
        // "LI", "LIU", "M", "MA", "~", "~~" are already in order, giving header L, two L patients,
        // header M, an M patient, header #, and the "#" patients.
        Collections.sort(dataArray, new Comparator<TeamPatientEntity>() {
            @Override
            public int compare(TeamPatientEntity contact, TeamPatientEntity contact2) {
                return String.CASE_INSENSITIVE_ORDER.compare(contact.getPinYin(), contact2.getPinYin());
            }
        });
        // The argument list now includes the header rows and is passed on as the new data.
        setDataArray(dataArray);
    }

    /**
     * Shows the pressed letter in the alert text and then jumps to that letter's header. Only
     * headers have a one-character key, because patient keys are at least two characters long, so
     * the exact match below never lands on a patient. A letter with no header leaves the list
     * where it is.
     */
    @Override
    public void onLetterSelected(char s) {
        textViewAlert.setText(String.valueOf(s));
        if ('#' == s) {
            // The "#" header is stored under the key "~", so the letter is mapped to that key
            // before searching.
            s = '~';
        }
        for (int i = 0; i < getDataArray().size(); i++) {
            TeamPatientEntity entity = getDataArray().get(i);
            String str = String.valueOf(s);
            if (str.equals(entity.getPinYin())) {
                listView.setSelection(i);
                break;
            }
        }
    }

    /**
     * Called when the letter press ends; it only clears the alert text.
     */
    @Override
    public void onLetterCanceled() {
        textViewAlert.setText("");
    }

    /**
     * The view fields hold only the row most recently bound; getView reassigns them on every call.
     */
    private class TagAdapter extends BaseAdapter {
        private RelativeLayout relativeLayout;
        private TextView textViewTag;
        private TextView textViewNumber;


        @Override
        public int getCount() {
            return getTagArray().size();
        }

        @Override
        public Object getItem(int i) {
            return getTagArray().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused when ListView offers one; all tag rows share one layout.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.team_patient_tag_list_item, null);
            }
            relativeLayout = (RelativeLayout) view.findViewById(R.id.bg);
            textViewTag = (TextView) view.findViewById(R.id.textView_tag);
            textViewNumber = (TextView) view.findViewById(R.id.textView_number);

            TeamTagEntity entity = getTagArray().get(i);
            textViewTag.setText(entity.getTag());
            // A missing usage count is written back to the entity as "0", so the row shows "(0)".
            if (TextUtils.isEmpty(entity.getUsednum())) {
                entity.setUsednum("0");
            }
            textViewNumber.setText("(" + entity.getUsednum() + ")");
            // Gray background marks the chosen tag; every other row is reset to transparent, which
            // matters for reused rows.
            if ("1".equals(entity.getIsChosen())) {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.my_gray_line));
            } else {
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }
    }

    /**
     * 团队病人列表适配器
     *
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * These fields hold the views of the row being bound; getView sets them just before
         * showContent uses them.
         */
        private CustomImageView imageViewAvatar;
        private TextView textViewName;
        private TextView textViewGenderAge;
        private TextView textViewRemark;
        private TextView textView;
        private View line;

        @Override
        public int getCount() {
            return getDataArray().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataArray().get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Two view types: item type 0 is a letter header and 1 is a patient row.
         * constructDataAndShow sets only these two values.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getDataArray().get(position).getItemType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // ListView reuses a convertView only for rows of the same type, so a reused view
            // always has the layout this type needs.
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = getLayoutInflater().inflate(R.layout.patient_main_list_index_item, null);
                        break;
                    case 1:
                        convertView = getLayoutInflater().inflate(R.layout.team_patient_list_item, null);
                        break;
                }
            }
            switch (type) {
                case 0:
                    textView = (TextView) convertView.findViewById(R.id.patient_main_index_tvName);
                    textView.setText(getDataArray().get(position).getFirstPinYinChar());
                    break;
                case 1:
                    // These fields must be set before showContent, which writes into them.
                    imageViewAvatar = (CustomImageView) convertView.findViewById(R.id.imageView_avatar);
                    textViewName = (TextView) convertView.findViewById(R.id.textView_name);
                    textViewGenderAge = (TextView) convertView.findViewById(R.id.textView_gender_age);
                    textViewRemark = (TextView) convertView.findViewById(R.id.textView_remark);
                    line = convertView.findViewById(R.id.view);
                    showContent(position);
                    // The listener is replaced on every bind, so a reused row opens the patient it
                    // currently shows, along with the team id.
                    final TeamPatientEntity entity = getDataArray().get(position);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                Intent intent = new Intent(TeamPatientActivity.this, ShowPatientInfoActivity.class);
                                intent.putExtra(DATA, entity);
                            intent.putExtra(TEAMID, teamId);
                                startActivity(intent);
                            }
                        });
                    break;
            }


            return convertView;
        }

        /**
         * Fills a patient row and decides whether its bottom divider is drawn.
         */
        private void showContent(int i) {
            TeamPatientEntity entity = getDataArray().get(i);
            textViewName.setText(entity.getName());
            // Any sex value other than "男" gets the second styling. A null sex does too.
            if ("男".equals(entity.getSex())) {
                textViewGenderAge.setBackgroundResource(R.drawable.boy_box_image);
                textViewGenderAge.setTextColor(getResources().getColor(R.color.blue_01));
                imageViewAvatar.loadImageFromURL(entity.getPhoto(), R.drawable.ic_sex_man);
            } else {
                textViewGenderAge.setBackgroundResource(R.drawable.gril_box_image);
                textViewGenderAge.setTextColor(getResources().getColor(R.color.red_s));
                imageViewAvatar.loadImageFromURL(entity.getPhoto(), R.drawable.ic_sex_woman);
            }
            textViewGenderAge.setText(entity.getAge() + "岁");
            textViewRemark.setText(entity.getRemark());

            // Reset first, because a reused row may still hold INVISIBLE from an earlier position.
            line.setVisibility(View.VISIBLE);

            // The divider is hidden when the next row is a header or when this is the last row.
            // Example: for [A, Ann, Amy, B, Bob], Ann shows a divider, while Amy (followed by
            // header B) and Bob (the last row) do not.
            if (i + 1 <= getDataArray().size() - 1) {
                if (getDataArray().get(i + 1).getItemType() == 0) {
                    line.setVisibility(View.INVISIBLE);
                }
            }else{
                line.setVisibility(View.INVISIBLE);
            }
        }
    }
}
