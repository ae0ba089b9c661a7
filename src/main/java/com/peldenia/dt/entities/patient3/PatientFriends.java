/*
 * Carries a patient-list sync result: a version code, new or changed patients, and ids to remove.
 * getPatientList flattens the patients into PatientItem rows, one for each patient-tag pair, or
 * one untagged row for a patient without tags. Each row gets the caller's user id and pinyin sort
 * keys built from the patient's name. Every Tag named in this file is the nested Tag class, not
 * com.peldenia.dt.entities.patient.Tag.
 */
package com.peldenia.dt.entities.patient3;

import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientFriends {

    /**
     * Kept as a string exactly as received; nothing here parses or compares it.
     */
    private String versioncode;
    private List<NewpatientlistEntity> newpatientlist;
    private List<String> removeids;

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public List<NewpatientlistEntity> getNewpatientlist() {
        return newpatientlist;
    }

    public void setNewpatientlist(List<NewpatientlistEntity> newpatientlist) {
        this.newpatientlist = newpatientlist;
    }

    public List<String> getRemoveids() {
        return removeids;
    }

    /**
     * Builds one PatientItem for one patient-tag pair. The id joins relaid and tagid with "_",
     * e.g. relaid "12" and tagid "7" give "12_7"; an empty tagid gives the relaid alone.
     */
    private PatientItem convert(NewpatientlistEntity newpatientlistEntity, Tag tagDesc, String userId) {
        PatientItem patientItem = new PatientItem();
        patientItem.setCreatetime(newpatientlistEntity.getCreatetime());
        patientItem.setUpdatetime(newpatientlistEntity.getUpdatetime());
        patientItem.setRemark(newpatientlistEntity.getRemark());
        patientItem.setName(newpatientlistEntity.getName());
        patientItem.setAge(newpatientlistEntity.getAge());
        patientItem.setGender(newpatientlistEntity.getGender());
        patientItem.setPatientid(newpatientlistEntity.getPatientid());
        patientItem.setIsnew(newpatientlistEntity.getIsnew());
        patientItem.setAvatar(newpatientlistEntity.getAvatar());
        patientItem.setRelaid(newpatientlistEntity.getRelaid());
        patientItem.setTagid(tagDesc.getTagid());
        patientItem.setTagname(tagDesc.getTagname());
        patientItem.setCurrentUserId(userId);
        // Only an empty tagid is left out, so a null tagid with relaid "12" gives "12_null".
        patientItem.setId(String.format("%s%s", newpatientlistEntity.getRelaid(), "".equals(tagDesc.getTagid()) ? "" : "_" + tagDesc.getTagid()));

        // The name must not be null, and getPingYin's result has length() called on it directly,
        // without a null check.
        String pingYin = PinyinUtil.getInstance().getPingYin(newpatientlistEntity.getName().toUpperCase());
        // An empty result gives "#" and "~~", the same keys FriendItemEntity uses for names
        // without pinyin.
        if (pingYin.length() == 0) {
            patientItem.setFirstChar("#");
            patientItem.setPinYin("~~");
        } else {
            patientItem.setFirstChar(String.valueOf(pingYin.charAt(0)).toUpperCase());
            // A single character is doubled; "b" becomes "BB".
            if (pingYin.length() == 1) {
                patientItem.setPinYin(pingYin.toUpperCase() + pingYin.toUpperCase());
            } else {
                patientItem.setPinYin(pingYin.toUpperCase());
            }
        }
        return patientItem;
    }

    private PatientItem convert(NewpatientlistEntity newpatientlistEntity, String userId) {
        // The empty tag gives empty tagid and tagname and an id equal to the relaid alone.
        return convert(newpatientlistEntity, new Tag("", ""), userId);
    }

    /**
     * Always returns a new list and never null. Rows follow patient order, then tag order. For
     * example, patient "5" with tags "1" and "2" followed by untagged patient "6" yields the ids
     * "5_1", "5_2" and "6".
     */
    public List<PatientItem> getPatientList(String userId) {
        List<PatientItem> patientItemList = new ArrayList<>();
        if (getNewpatientlist() == null || getNewpatientlist().size() == 0) {
            return patientItemList;
        }
        for (NewpatientlistEntity newpatientlistEntity : getNewpatientlist()) {
            if (newpatientlistEntity.getTags() == null || newpatientlistEntity.getTags().size() == 0) {
                patientItemList.add(convert(newpatientlistEntity, userId));
            } else {
                for (Tag tagDesc : newpatientlistEntity.getTags()) {
                    patientItemList.add(convert(newpatientlistEntity, tagDesc, userId));
                }
            }
        }
        return patientItemList;
    }

    /**
     * One patient entry in the payload. Its fields can be read but only partly set here, and tags
     * has a getter but no setter.
     */
    public static class NewpatientlistEntity {

        private String age;
        private String remark;
        private String gender;
        private String name;
        /**
         * Timestamps are kept as long values and passed unchanged to PatientItem.
         */
        private long createtime;
        private String patientid;
        private int isnew;
        private long updatetime;
        private String avatar;
        private String relaid;
        //标签信息
        private List<Tag> tags;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getPatientid() {
            return patientid;
        }

        public void setPatientid(String patientid) {
            this.patientid = patientid;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public int getIsnew() {
            return isnew;
        }

        public void setIsnew(int isnew) {
            this.isnew = isnew;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRelaid() {
            return relaid;
        }

        public void setRelaid(String relaid) {
            this.relaid = relaid;
        }

        public List<Tag> getTags() {
            return tags;
        }
    }

    /**
     * Has no setters, so id and name are fixed at construction. This nested Tag is a different
     * type from com.peldenia.dt.entities.patient.Tag.
     */
    public static class Tag {
        private String tagid;
        private String tagname;

        public Tag(String tagid, String tagname) {
            this.tagid = tagid;
            this.tagname = tagname;
        }

        public String getTagid() {
            return tagid;
        }

        public String getTagname() {
            return tagname;
        }

        @Override
        public String toString() {
            return "Tag{" +
                    "tagid='" + tagid + '\'' +
                    ", tagname='" + tagname + '\'' +
                    '}';
        }
    }
}
