/*
 * Lets the user edit the set of tags on a patient case record and save it. The selected group
 * starts from the tags passed in the launching intent, and a second group shows the full tag list
 * that getTags loads from the server. Taps in the full list and tags typed into the selected group
 * keep addingTags and the selected group in step, with at most 50 tags selected. On save, each
 * selected name is matched to a known tagid and sent with the rid through
 * PatientDao.editmedicalrecord; on success it calls deletePatientByTagId, sets RESULT_OK and
 * finishes. Both tag listeners are attached only in setTag, so neither group reacts before the
 * server list arrives.
 */
package com.peldenia.dt.pages.patient;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient3.PatientMedical;
import com.peldenia.dt.entities.patient3.PatientTagItemEntity;

import dt.peldenia.com.basemodule.view.tag.TagGroup;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientCaseTagActivity extends BaseActionBarActivity {

    private TagGroup tagAll;
    private TagGroup tagSeleted;
    /**
     * Current selection in display order; it mirrors the selected group and is seeded from the
     * intent in initView.
     */
    private ArrayList<String> addingTags = new ArrayList<>();
    /**
     * Snapshot of the tag names the screen opened with, compared against the selected group to
     * decide whether leaving needs a save prompt.
     */
    private ArrayList<String> addedTags = new ArrayList<>();
    /**
     * Names from the server list whose type is not 1; they feed the full group and the selected
     * group's dictionary.
     */
    private ArrayList<String> allTags = new ArrayList<>();
    private ArrayList<String> appendTags = new ArrayList<>();
    private final ArrayList<PatientTagItem> patientTagItems = new ArrayList<>();
    /**
     * Full server list, including type 1 items, kept so that saving can resolve a tag name to its
     * tagid.
     */
    private final ArrayList<PatientTagItem> patientTagItemAll = new ArrayList<>();
    /**
     * Rebuilt on every save with the ids of the names that matched a server item, then passed to
     * deletePatientByTagId after the save succeeds.
     */
    final List<String> tagids=new ArrayList<>();

    /**
     * Toggles a tag's membership in the selection. The 50-tag limit is checked before the tag view
     * changes, so with 50 already selected a tap on an unchecked tag shows a toast and leaves
     * everything as it was.
     */
    private TagGroup.OnTagClickListener tagClickListener = new TagGroup.OnTagClickListener() {
        @Override
        public void onTagClick(TagGroup.TagView tagView, final String tag) {
            if (addingTags.contains(tag)) {
                tagView.setTagViewUnCheck();
                addingTags.remove(tag);
                tagSeleted.setTags(addingTags);
            } else {
                if (addingTags.size() >= 50) {
                    showToast("最多50个标签!", Toast.LENGTH_SHORT);
                    return;
                }
                tagView.setTagViewCheck();
                addingTags.add(tag);
                tagSeleted.setTags(addingTags);
            }
            // setTags rebuilds the selected group, so append mode, the dictionary and the check
            // marks are refreshed after every toggle.
            initCanAppend();
            setTagGroupDictionary();
            tagSeleted.setAllCheck();
        }
    };

    private TagGroup.OnTagChangeListener tagChangeListener = new TagGroup.OnTagChangeListener() {

        @Override
        public void onAppend(TagGroup tg, String tag) {
            appendTags.add(tag);
            addingTags.add(tag);
            tagSeleted.setAllCheck();
            setTagGroupDictionary();
            initCanAppend();
        }

        @Override
        public void onDelete(TagGroup tg, String tag) {
            appendTags.remove(tag);
            addingTags.remove(tag);
            setTagGroupDictionary();
            tagAll.setUnCheckStateByTag(tag);
            initCanAppend();
        }

    };

    public final static String PATIENTTAGITEMENTITY_KEY = "patientTagItemEntities";
    public final static String RID_KEY = "rid";

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_patient_case_tag, null);
    }

    /**
     * The entities are copied into an ArrayList because putParcelableArrayListExtra takes one. The
     * extra is omitted for a null or empty list, and initView's null check then treats the case as
     * having no tags.
     */
    public static Intent getStartIntent(Context context, List<PatientTagItemEntity> patientTagItemEntities, String relaid) {
        Intent intent = new Intent(context, PatientCaseTagActivity.class);
        if (patientTagItemEntities != null && patientTagItemEntities.size() > 0) {
            ArrayList<PatientTagItemEntity> data = new ArrayList<>(patientTagItemEntities.size());
            data.addAll(patientTagItemEntities);
            intent.putParcelableArrayListExtra(PATIENTTAGITEMENTITY_KEY, data);
        }
        intent.putExtra(RID_KEY, relaid);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("标签");
        setMyTextViewRight("保存");
        tagSeleted = (TagGroup) findViewById(R.id.tag_group);
        tagAll = (TagGroup) findViewById(R.id.tag_group_select);
        ArrayList<PatientTagItemEntity> patientTagItemEntities = getIntent().getParcelableArrayListExtra(PATIENTTAGITEMENTITY_KEY);
        for (int i = 0; patientTagItemEntities != null && i < patientTagItemEntities.size(); i++) {
            PatientTagItemEntity patientTagItemEntity = patientTagItemEntities.get(i);
            // Each passed entity is converted using the user id from the cached doctor info.
            patientTagItems.add(patientTagItemEntity.convert(CacheManager.getInstance().getDocMainInfo().getUserid()));
            addingTags.add(patientTagItemEntity.getTagname());
            addedTags.add(patientTagItemEntity.getTagname());
        }
        tagSeleted.setTags(addingTags);
        tagSeleted.setAllCheck();
        // getTags runs last so that setTag can mark the names already in addingTags as checked in
        // the full list.
        getTags();
    }

    @Override
    public void clickMyTextViewRight() {
        PatientMedical patientMedical = new PatientMedical();
        patientMedical.setRelaId(getIntent().getStringExtra(RID_KEY));
        ArrayList<String> tags = tagSeleted.getAllTags();
        final List<PatientTagItemEntity> patientTagItems;
        // Only the last name is checked because a newly typed tag is appended at the end. For
        // example, with [a, b, a], indexOf gives 0 and lastIndexOf gives 2, so the save is refused
        // with a toast.
        if (tags.size() > 0) {
            String lastTag = tags.get(tags.size() - 1);
            if (tags.indexOf(lastTag) != tags.lastIndexOf(lastTag)) {
                showToast("新建标签 \"" + lastTag + "\" 已经存在!", Toast.LENGTH_SHORT);
                return;
            }
        }
        patientTagItems = new ArrayList<>(addingTags.size());
        tagids.clear();
        for (String tag : tags) {
            PatientTagItemEntity patientTagItemEntity = new PatientTagItemEntity();
            // Linear search by name, where the first match wins. Only names that match an item add
            // their id to tagids.
            for (int i = 0; i < patientTagItemAll.size(); i++) {
                PatientTagItem patientTagItem = patientTagItemAll.get(i);
                if (patientTagItemAll.get(i).tagname.equals(tag)) {
                    patientTagItemEntity.tagid = patientTagItem.tagid;
                    tagids.add(patientTagItemEntity.tagid);
                    break;
                }
            }
            // A name with no matching server item is sent with an empty tagid and only its name.
            if(TextUtils.isEmpty(patientTagItemEntity.tagid)){
                patientTagItemEntity.tagid = "";
            }
            patientTagItemEntity.tagname = tag;
            patientTagItems.add(patientTagItemEntity);
        }
        patientMedical.setTags(patientTagItems);
        showLoadingView();
        // The request runs on the io scheduler and its callbacks are delivered on the main thread,
        // so the UI can be touched directly in them.
        PatientDao.editmedicalrecord(patientMedical).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading view is hidden and the screen stays open with the
                // selection unchanged.
                super.onError(e);
                hideLoadingView();
            }

            @Override
            public void onNext(EmptyEntity emptyEntity) {
                hideLoadingView();
                PatientDao.deletePatientByTagId(PatientCaseTagActivity.this,getIntent().getStringExtra(RID_KEY),tagids);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void clickMyLeftView() {
        // ArrayList.equals compares element by element in order, so a reordering of the same names
        // also counts as a change.
        if (!addedTags.equals(tagSeleted.getAllTags())) {
            performChanged();
        } else {
            super.clickMyLeftView();
        }
    }

    private void performChanged() {
        // The first listener saves through the normal save path. The second closes the dialog and
        // finishes without saving or setting a result.
        showPromptDialog("是否保存", "当前标签数据已经修改", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickMyTextViewRight();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hidePromptDialog();
                finish();
            }
        });
    }

    /**
     * Replaces the cached server list and rebuilds the full group, pre-checking each name that is
     * already selected.
     */
    private void setTag(List<PatientTagItem> list) {
        patientTagItemAll.clear();
        patientTagItemAll.addAll(list);
        allTags.clear();
        List<TagGroup.Tag> tagAll = new ArrayList<>();
        for (PatientTagItem patientTag : list) {
            // Items of type 1 are left out of the full group and the dictionary but stay in
            // patientTagItemAll, so names of that type can still be resolved on save.
            if (patientTag.type != 1) {
                TagGroup.Tag tag = new TagGroup.Tag();
                if (addingTags.contains(patientTag.tagname)) {
                    tag.isCheck = true;
                }
                tag.tag = patientTag.tagname;
                allTags.add(tag.tag);
                tagAll.add(tag);
            }
        }

        setTagGroupDictionary();
        this.tagAll.setTagList(tagAll);
        this.tagAll.setOnTagClickListener(tagClickListener);
        tagSeleted.setOnTagChangeListener(tagChangeListener);
        // Only disables appending here; initCanAppend turns it back on once the selection drops
        // below 50.
        if (addingTags.size() >= 50) {
            tagSeleted.setAppendMode(false);
        }
    }

    /**
     * The dictionary is the selected names followed by all server names, so a name can appear
     * twice.
     */
    private void setTagGroupDictionary() {
        ArrayList<String> tempList = new ArrayList<>();
        tempList.addAll(addingTags);
        tempList.addAll(allTags);
        tagSeleted.setDictionnary(tempList);
    }

    private void initCanAppend() {
        if (addingTags.size() >= 50) {
            tagSeleted.setAppendMode(false);
        } else {
            tagSeleted.setAppendMode(true);
        }
    }

    /**
     * Errors are left to ResonseObserver's default handling, and in that case the full group stays
     * empty and no tag listeners are attached.
     */
    private void getTags() {
        PatientDao.getTags(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResonseObserver<List<PatientTagItem>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(List<PatientTagItem> patientTagItems) {
                setTag(patientTagItems);
            }
        });
    }
}
