/*
 * Stores one contact record as a row of the ORMLite table "doctor_friend", with a generated
 * integer key and string columns for profile, grouping and referral data. groupids and teamid
 * carry no @DatabaseField, so ORMLite keeps no column for them and they hold values only in memory
 * or when serialized. The static factory fills a new instance from a PatientEntity and derives the
 * sort keys firstChar and pinYin from the name through PinyinUtil. Every other method is a plain
 * getter or setter.
 */
package com.peldenia.dt.entities.orm;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peldenia.dt.entities.GroupIdsEntity;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.utils.PinyinUtil;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "doctor_friend")
public class FriendItemEntity implements Serializable {
    public static final String USERNAME = "name";
    /**
     * The database assigns this key on insert; rid is a separate, caller-supplied column and is
     * not the key.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "rid")
    private String rid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String photo;
    @DatabaseField
    private String relaid;
    @DatabaseField
    private String pinYin;
    @DatabaseField
    private String firstChar;
    @DatabaseField
    private String agentid;
    @DatabaseField
    private String hospname;
    @DatabaseField(columnName = "groupRid")
    private String groupRid;

    private List<GroupIdsEntity> groupids;

    private List<String> teamid;

    @DatabaseField
    private String doctoruserid;
    @DatabaseField
    private String time;
    @DatabaseField
    private String remark;
    @DatabaseField
    private String age;
    @DatabaseField
    private String sex;
    @DatabaseField
    private String title;
    @DatabaseField
    private String isreferral;//是不是转诊患者
    @DatabaseField
    private String questid;//问卷id
    @DatabaseField
    private String deptname;//科室名字

    /**
     * Despite the name, the PatientEntity is the input and a new FriendItemEntity is the output.
     * Fields the PatientEntity does not supply, such as remark, hospname and groupRid, stay null.
     */
    public static FriendItemEntity parseToPatientEntity(PatientEntity patientEntity) {
        FriendItemEntity friendItemEntity = new FriendItemEntity();
        friendItemEntity.setTime(patientEntity.getTime());
        friendItemEntity.setRid(patientEntity.getrId());
        friendItemEntity.setName(patientEntity.getName());
        friendItemEntity.setAgentid(patientEntity.getAgentId());
        friendItemEntity.setTitle(patientEntity.getTitle());
        friendItemEntity.setRelaid(patientEntity.getRelaId());
        friendItemEntity.setPhoto(patientEntity.getPhoto());
        friendItemEntity.setAge(patientEntity.getAge());
        friendItemEntity.setSex(patientEntity.getSex());
        // patientEntity.getName() must not be null, because toUpperCase is called on it before
        // conversion.
        String s = PinyinUtil.getInstance().getPingYin(patientEntity.getName().toUpperCase());
        // With no pinyin the item gets "#" and "~~"; '~' ranks above every ASCII letter, so plain
        // string ordering puts such names after lettered ones.
        if (TextUtils.isEmpty(s)) {
            friendItemEntity.setFirstChar("#");
            friendItemEntity.setPinYin("~~");
        } else {
            // For example, if s is "zhangsan" then firstChar is "Z" and pinYin is "ZHANGSAN".
            friendItemEntity.setFirstChar(String.valueOf(s.charAt(0)).toUpperCase());
            // A one-character result is doubled, so "a" becomes "AA" and pinYin always has at
            // least two characters.
            if (s.length() == 1) {
                friendItemEntity.setPinYin(s.toUpperCase()+s.toUpperCase());
            } else {
                friendItemEntity.setPinYin(s.toUpperCase());
            }
        }
        return friendItemEntity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }


    public String getDoctoruserid() {
        return doctoruserid;
    }

    public void setDoctoruserid(String doctoruserid) {
        this.doctoruserid = doctoruserid;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<GroupIdsEntity> getGroupids() {
        return groupids;
    }

    public void setGroupids(List<GroupIdsEntity> groupids) {
        this.groupids = groupids;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public String getIsreferral() {
        return isreferral;
    }

    public void setIsreferral(String isreferral) {
        this.isreferral = isreferral;
    }

    public String getQuestid() {
        return questid;
    }

    public void setQuestid(String questid) {
        this.questid = questid;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public void setTeamid(List<String> teamid) {
        this.teamid = teamid;
    }

    public List<String> getTeamid() {
        return teamid;
    }

    public String getGroupRid() {
        return groupRid;
    }

    public void setGroupRid(String groupRid) {
        this.groupRid = groupRid;
    }
}
