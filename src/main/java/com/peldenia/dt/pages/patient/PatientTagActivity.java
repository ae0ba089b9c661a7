/*
 * Lets the user review and change a patient's tags within a team. It posts the team and share ids
 * to the "dteamavailabletag" action and splits the returned tags into those marked used and all
 * tags, showing them in two TagGroups. Clicking a tag in the lower group toggles it in listHaveAdd
 * and rebuilds the upper group. Typing or deleting a tag in the upper group updates listHaveAdd
 * and the lower group's check marks. The action bar's save button collects the upper group's tags,
 * removes duplicates and posts them with the same ids to "dteampatienttagsave", closing the screen
 * when the server answers "000".
 */
package com.peldenia.dt.pages.patient;

import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.req.PatientTagSave;
import com.peldenia.dt.entities.team.PatientTag;
import com.peldenia.dt.utils.CountUtil;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.tag.TagGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Explain：创建和添加标签
 *
 */
public class PatientTagActivity extends BaseActionBarActivity {
    //可用标签tag_group
    private TagGroup tag_group; 
    //所有可选标签
    private TagGroup tag_group_select;
    //顾问和患者的分享id
    public static final String SHAREID = "SHAREID";
    /**
     * Intent extra key for the team id; initViewLocal overwrites both id fields with the extras,
     * so a missing extra leaves the field null rather than its default.
     */
    public static final String TEAMID = "TEAMID";

    //已经添加的标签
    private ArrayList<String> listHaveAdd = new ArrayList<>();
    //所有标签（可用标签的顺序调整，永远有已经添加的标签在最前面）
    private ArrayList<String> listAllTag = new ArrayList<>();

    /**
     * Replaced in initViewLocal by the SHAREID extra before the first request is built.
     */
    private String shareid = "1";
    private String teamid = "7";

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.patient_tag_activity, null);
    }

    @Override
    protected void initView() {
        super.initView();
        CountUtil.getInstance().OnStartCount(this);
        initViewLocal();
    }

    /**
     * explain:初始化本地视图
     */
    private void initViewLocal() {
        setMyActionBarTitle("患者标签"); 
        setMyTextViewRight("保存");
        tag_group = (TagGroup) findViewById(R.id.tag_group);
        tag_group_select = (TagGroup) findViewById(R.id.tag_group_select);

        // These ids feed both the load in getTag and the later save in saveMyTag, so both requests
        // use the same pair.
        shareid = getIntent().getStringExtra(SHAREID);
        teamid = getIntent().getStringExtra(TEAMID);
        getTag(teamid, shareid);
    }

    @Override
    public void clickMyTextViewRight() {
        super.clickMyTextViewRight();
        saveMyTag();
    }

    /**
     * Builds both groups from the server list: each PatientTag becomes a Tag, all go into
     * listAllTag in server order, and used ones also go into listHaveAdd and the upper group.
     * Example: [A used, B unused] gives upper [A] and lower [A checked, B unchecked]. The
     * listeners are attached here, so they exist only after a non-empty load.
     */
    private void setTag(List<PatientTag> list) {
        List<TagGroup.Tag> tagAll = new ArrayList<>();
        List<TagGroup.Tag> tagCheckList = new ArrayList<>();
        for (PatientTag patientTag : list) {
            TagGroup.Tag tag = new TagGroup.Tag();
            tag.tag = patientTag.tag;
            // Only the string "1" counts as used; any other value leaves the tag unchecked.
            if (patientTag.isused.equals("1")) {
                listHaveAdd.add(patientTag.tag);
                tag.isCheck = true;
                tagCheckList.add(tag);
            } else {
                tag.isCheck = false;
            }

            listAllTag.add(tag.tag);
            tagAll.add(tag);
        }
        tag_group.setTagList(tagCheckList);     //setTagList用于渲染tag_group
        // Runs after listHaveAdd is filled, so the dictionary already holds the used tags.
        setTagGroupDictionary();                //设置加速字典表  
        tag_group_select.setTagList(tagAll);    //渲染标签组2

        tag_group_select.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(TagGroup.TagView tagView, String tag) {
                LogDebug.d(">>TAG" + tag);
                // A tag already in listHaveAdd is unchecked and removed, otherwise checked and
                // added; either way the upper group is rebuilt from the whole list rather than
                // patched.
                if (listHaveAdd.contains(tag)) {
                    tagView.setTagViewUnCheck();
                    listHaveAdd.remove(tag);
                    tag_group.setTags(listHaveAdd);
                } else {
                    tagView.setTagViewCheck();
                    listHaveAdd.add(tag);
                    tag_group.setTags(listHaveAdd);
                }
                setTagGroupDictionary();
                tag_group.setAllCheck();

            }
        });

        tag_group.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                LogDebug.d(">>>>" + tag);
                tag_group.setAllCheck();
                listHaveAdd.add(tag);
                if (listAllTag.contains(tag)) {
                    List<TagGroup.Tag> tagAll = new ArrayList<>();
                    for (String s : listAllTag) {
                        TagGroup.Tag t = new TagGroup.Tag();
                        t.tag = s;
                        t.isCheck = listHaveAdd.contains(s);
                        tagAll.add(t);
                    }
                    tag_group_select.setTagList(tagAll);
                }
                setTagGroupDictionary();
            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                // ArrayList.remove(Object) drops only the first matching entry; the same tag is
                // then unchecked in the lower group.
                listHaveAdd.remove(tag);
                setTagGroupDictionary();
                tag_group_select.setUnCheckStateByTag(tag);
            }
        });
    }

    /**
     * 设置加速字典表
     */
    private void setTagGroupDictionary() {
        // Selected tags come first, then all tags, so a selected server tag appears twice in this
        // list.
        ArrayList<String> tempList = new ArrayList<>();
        tempList.addAll(listHaveAdd);
        tempList.addAll(listAllTag);
        tag_group.setDictionnary(tempList);
    }

    /**
     * explain:得到所有标签
     */
    private void getTag(String teamid, String shareid) {
        // The loading view shown here is hidden by either callback of response.
        showLoadingView();
        String url = Config.getServerUrlPrefix() + "app/v1/team";
        HashMap<String, String> hashMap = new HashMap<>();
        // The TypeToken carries the generic List<PatientTag> type so the reply body can be parsed
        // as a list.
        Type listType = new TypeToken<List<PatientTag>>() {
        }.getType();

        hashMap.put("shareid", shareid);
        hashMap.put("teamid", teamid);
        httpPost(url, "dteamavailabletag", hashMap, listType, response);
    }


    //提交数据
    private void saveMyTag() {
        // submitTag runs before getTags, so whatever it changes in the group is included in the
        // tags read next.
        tag_group.submitTag();
        String[] tags = tag_group.getTags();

        // Duplicates are dropped through a HashSet, e.g. ["A","B","A"] yields two tags; the
        // array's order then follows HashSet iteration, not the on-screen order.
        Set<String> tagSet = new HashSet<>();
        for (String tagString : tags) {
            tagSet.add(tagString);
        }

        List<String> tagList = new ArrayList<>();
        Iterator it = tagSet.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            tagList.add(str);
        }

        tags = tagList.toArray(new String[tagList.size()]);
        LogDebug.d(new Gson().toJson(tags));


        showLoadingView();
        String url = Config.getServerUrlPrefix() + "app/v1/team";
        HashMap<String, String> hashMap = new HashMap<>();
        Type listType = new TypeToken<EmptyEntity>() {
        }.getType();

        PatientTagSave patientTagSave = new PatientTagSave();
        patientTagSave.shareid = shareid;
        patientTagSave.teamid = teamid;
        patientTagSave.tag = tags;
        LogDebug.d(patientTagSave.toString());
        // Unlike the load request, the body here is the PatientTagSave object, and the reply is
        // parsed as EmptyEntity.
        httpPost(url, "dteampatienttagsave", patientTagSave, listType, responseSubmit);
    }

    /* =============================================   接口监听   ======================================= */
    //获取接口信息
    private HttpResponseHandler response = new HttpResponseHandler<ResponseParams<List<PatientTag>>>() {
        @Override
        public void onSuccess(String responseString, ResponseParams<List<PatientTag>> response) {
            super.onSuccess(responseString, response);
            LogDebug.d(">>>" + response);
            hideLoadingView();
            // "000" marks success; any other code only toasts the server message. A null or empty
            // list also leaves both groups empty, with no message.
            if ("000".equals(response.getCode())) {
                List<PatientTag> list = response.getObj();
                if (list != null && list.size() > 0) {
                    setTag(list);
                }
            } else {
                ToastUtils.makeText(getBaseContext(), response.getMsg());
            }
        }

        @Override
        public void onFailure(VolleyError error) {
            super.onFailure(error);
            // On a network failure only the loading view is hidden, and both groups stay empty.
            hideLoadingView();
        }
    };

    //提交接口信息
    private HttpResponseHandler responseSubmit = new HttpResponseHandler<ResponseParams<EmptyEntity>>() {
        @Override
        public void onSuccess(String responseString, ResponseParams<EmptyEntity> response) {
            super.onSuccess(responseString, response);
            LogDebug.d(">>>" + response);
            hideLoadingView();
            if ("000".equals(response.getCode())) {
                // The toast uses the application context, which outlives this finishing activity.
                finish();
                ToastUtils.makeText(getApplicationContext(), "更新标签成功！");
            } else {
                ToastUtils.makeText(getBaseContext(), response.getMsg());
            }
        }

        @Override
        public void onFailure(VolleyError error) {
            super.onFailure(error);
            hideLoadingView();
        }
    };

}
