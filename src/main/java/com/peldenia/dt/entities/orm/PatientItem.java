/*
 * An ORMLite table mapping for locally stored patients. Each field marked with DatabaseField
 * becomes a column named after the Java field, so renaming a field changes its column name. No
 * constructor is declared, so the implicit no-argument constructor is the one ORMLite can use to
 * build objects from rows. PatientEntity.convert reads most of these columns back into the in-app
 * patient model.
 */
package com.peldenia.dt.entities.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 患者表：每个患者的每个标签一行，id 由 relaid 和 tagid 拼成
 */
@DatabaseTable(tableName = "patients")
public class PatientItem {
    /**
     * This is the primary key, which ORMLite uses to find and update rows. Two items with the same
     * relaid and tagid therefore map to the same row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String relaid;
    @DatabaseField
    private String patientid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String age;
    @DatabaseField
    private String gender;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String remark;
    @DatabaseField
    private String tagid;
    @DatabaseField
    private String tagname;
    /**
     * Stored as an int and boxed into PatientEntity's Integer isNew during conversion, so the
     * cached value is never null.
     */
    @DatabaseField
    private int isnew;
    /**
     * Stored as a long. PatientEntity.convert turns it into decimal text, so 12345 becomes
     * "12345".
     */
    @DatabaseField
    private long createtime;
    @DatabaseField
    private long updatetime;
    /**
     * pinYin, firstChar and currentUserId can only be set, before saving. This class has no
     * getters that read them back.
     */
    @DatabaseField
    private String pinYin;
    @DatabaseField
    private String firstChar;
    @DatabaseField
    private String currentUserId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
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

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }
}
