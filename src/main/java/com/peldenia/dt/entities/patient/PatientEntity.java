/*
 * The in-app patient model. Gson fills it from server JSON using its SerializedName keys, or it is
 * copied from a cached PatientItem row, and it moves between Android components as a Parcelable.
 * Parceling writes and reads all nineteen fields in one fixed order. convertItem and convert copy
 * only the cached columns, so every other field keeps whatever it held before.
 */
package com.peldenia.dt.entities.patient;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.peldenia.dt.entities.orm.PatientItem;

/**
 * 患者
 */
public class PatientEntity implements Parcelable {
    /**
     * The JSON key rid maps to this field. Because the Java name and the key differ, renaming the
     * field does not change parsing, but changing the annotation value changes which key is read.
     */
    @SerializedName("rid")
    private String rId;
    @SerializedName("agentid")
    private String agentId;
    @SerializedName("relaid")
    private String relaId;
    /**
     * Fields from name through code have no annotation, so Gson matches them to JSON keys with
     * exactly the same names.
     */
    private String name;
    private String sex;
    private String age;
    private String photo;
    private String remark;
    private String tag;
    private String time;
    private String title;
    private String type;
    private String desc;
    private String code;
    @SerializedName("gid")
    private String gId;
    @SerializedName("gname")
    private String gName;
    @SerializedName("referralid")
    private String referralId;
    @SerializedName("referralname")
    private String referralName;
    /**
     * This is a boxed Integer, so a flag missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName("isnew")
    private Integer isNew;

    public PatientEntity() {
    }

    /**
     * The read order must mirror writeToParcel exactly. A field added on only one side shifts
     * every later value into the wrong field.
     */
    protected PatientEntity(Parcel in) {
        rId = in.readString();
        agentId = in.readString();
        relaId = in.readString();
        name = in.readString();
        sex = in.readString();
        age = in.readString();
        photo = in.readString();
        remark = in.readString();
        tag = in.readString();
        time = in.readString();
        title = in.readString();
        type = in.readString();
        desc = in.readString();
        code = in.readString();
        gId = in.readString();
        gName = in.readString();
        referralId = in.readString();
        referralName = in.readString();
        // readValue pairs with writeValue, which records a type marker along with the value, so a
        // null isNew survives the round trip.
        isNew = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /** 本地患者表的一行转为患者 */
    public static PatientEntity convertItem(PatientItem item) {
        // The returned entity has agentId, title, type, desc, code, the group fields and the
        // referral fields all left null.
        PatientEntity entity = new PatientEntity();
        entity.convert(item);
        return entity;
    }

    /** 用本地患者表的一行填充 */
    public void convert(PatientItem item) {
        // patientid becomes rId, and the row's own id is not copied. When convert runs on an
        // existing entity, it overwrites only these ten fields and keeps any agentId, title, group
        // or referral values already set.
        rId = item.getPatientid();
        relaId = item.getRelaid();
        name = item.getName();
        sex = item.getGender();
        age = item.getAge();
        photo = item.getAvatar();
        remark = item.getRemark();
        // tag is filled from the row's tag name, not its tag id.
        tag = item.getTagname();
        time = String.valueOf(item.getCreatetime());
        // The int is autoboxed to an Integer, so isNew is never null after convert.
        isNew = item.getIsnew();
    }

    /**
     * The accessor names differ in case: reads go through getrId and writes through setRid.
     */
    public String getrId() {
        return rId;
    }

    public void setRid(String rId) {
        this.rId = rId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    public String getReferralName() {
        return referralName;
    }

    public void setReferralName(String referralName) {
        this.referralName = referralName;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rId);
        dest.writeString(agentId);
        dest.writeString(relaId);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(photo);
        dest.writeString(remark);
        dest.writeString(tag);
        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(desc);
        dest.writeString(code);
        dest.writeString(gId);
        dest.writeString(gName);
        dest.writeString(referralId);
        dest.writeString(referralName);
        // isNew is written last with writeValue, so its null state is kept. It must stay last to
        // match the parcel constructor.
        dest.writeValue(isNew);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild single entities and arrays
     * from a parcel.
     */
    public static final Creator<PatientEntity> CREATOR = new Creator<PatientEntity>() {
        @Override
        public PatientEntity createFromParcel(Parcel in) {
            return new PatientEntity(in);
        }

        @Override
        public PatientEntity[] newArray(int size) {
            return new PatientEntity[size];
        }
    };
}
