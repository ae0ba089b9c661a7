/*
 * Parcelable record that gathers, for one displayed contact row, identity strings, group data, two
 * parallel status blocks (dape and revisit), message counts and times, and pinyin sort keys. It is
 * filled field by field through setters, or in bulk from other entities through the add methods
 * and the static parese factory. The add methods overwrite only the fields they copy and leave the
 * rest as they were. writeToParcel and the Parcel constructor define the wire format together, so
 * both must keep the same field order and the same read and write types. Android rebuilds
 * instances and arrays through CREATOR.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldenia.dt.entities.orm.FriendItemEntity;

import java.util.Date;

/**
 * Being deprecated, any code that still uses the class gets a compiler warning; the class still
 * works as before.
 */
@Deprecated
public class FriendShowItemEntity implements Parcelable {

    private String time;
    private String rid;
    private String name;
    private String title;
    private String relaid;
    private String photo;

    /**
     * The group fields are never copied by the add methods or parese, except groupType, which
     * addDoctor sets to "2".
     */
    private String groupid;
    private String groupName;
    private String groupType;

    /**
     * addFriendItem and addPatiendInfo set agentid; addDoctor and parese leave it untouched.
     */
    private String agentid;
    private String dapeMemosid;
    private String revisitMemosid;
    private String dapeType;
    private String revisitType;

    /**
     * The dape fields and the revisit fields form two parallel blocks, each with its own status
     * text, description, date, interval, memos id and type.
     */
    private String dapeStatus;
    private String dapeDescription;

    private String revisitStatus;
    private String revisitDescription;


    /**
     * Dates and intervals are held as raw strings; nothing in this class parses or checks them.
     */
    private String dapeDate;
    private String dapeinterval;

    private String revisitDate;
    private String revisitInterval;

    /**
     * Unlike the int messageCount, doctorMessageCount is a String and travels through the parcel
     * as a string.
     */
    private String doctorMessageCount;
    private String doctorMessageDesc;

    private String doctoruserid;

    private String hospname;
    private String deptname;
    /**
     * This is a primitive int starting at 0, so it is never null.
     */
    private int messageCount = 0;//消息个数

    private String age;

    private String sex;

    private String remark;

    private String revisitRemark;
    /**
     * This is the only Date field; writeToParcel stores it as epoch milliseconds, with -1 standing
     * for null.
     */
    private Date messageTime;

    /**
     * Nothing here derives these keys from name, so callers must set them before any sorting that
     * relies on them.
     */
    private String pinYin;//全拼
    private String firstChar;//拼音首字

    /**
     * The numeric status ids are separate from the dapeStatus and revisitStatus strings, and are
     * parceled with writeInt and readInt.
     */
    private int dapeStatusId;
    private String dapeStatusDes;

    private int RevisitStatusId;
    private String RevisitStatusDes;

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public String getRevisitRemark() {
        return revisitRemark;
    }

    public void setRevisitRemark(String revisitRemark) {
        this.revisitRemark = revisitRemark;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Copies six identity fields from a doctor entity and fixes groupType to "2". item must be
     * non-null because it is dereferenced at once. Fields it does not copy keep any earlier
     * values, so reusing an instance can mix data from two sources.
     */
    public void addDoctor(DoctorAddFriendEntity item)
    {
        this.setDoctoruserid(item.getDoctoruserid());
        this.setName(item.getName());
        this.setHospname(item.getHospname());
        this.setPhoto(item.getPhoto());
        this.setRelaid(item.getRelaid());
        this.setRid(item.getRid());
        this.setGroupType("2");
    }

    /**
     * Copies seven fields from an ORM friend item, including agentid and hospname. Unlike parese
     * it skips sex, and unlike addDoctor it leaves groupType alone.
     */
    public void addFriendItem(FriendItemEntity item)
    {
        this.setName(item.getName());
        this.setDoctoruserid(item.getDoctoruserid());
        this.setAgentid(item.getAgentid());
        this.setRid(item.getRid());
        this.setPhoto(item.getPhoto());
        this.setRelaid(item.getRelaid());
        this.setHospname(item.getHospname());
    }

    /**
     * Copies patient data: age and sex plus the shared identity fields. doctoruserid and hospname
     * are not touched.
     */
    public void addPatiendInfo(PatientInfoItemEntity item)
    {
        this.setAge(item.getAge());
        this.setRid(item.getRid());
        this.setAgentid(item.getAgentid());
        this.setName(item.getName());
        this.setPhoto(item.getPhoto());
        this.setRelaid(item.getRelaid());
        this.setSex(item.getSex());
    }

    public String getDoctorMessageCount() {
        return doctorMessageCount;
    }

    public void setDoctorMessageCount(String doctorMessageCount) {
        this.doctorMessageCount = doctorMessageCount;
    }

    public String getDoctorMessageDesc() {
        return doctorMessageDesc;
    }

    public void setDoctorMessageDesc(String doctorMessageDesc) {
        this.doctorMessageDesc = doctorMessageDesc;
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

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public int getDapeStatusId() {
        return dapeStatusId;
    }

    public void setDapeStatusId(int dapeStatusId) {
        this.dapeStatusId = dapeStatusId;
    }

    public String getDapeStatusDes() {
        return dapeStatusDes;
    }

    public void setDapeStatusDes(String dapeStatusDes) {
        this.dapeStatusDes = dapeStatusDes;
    }

    public int getRevisitStatusId() {
        return RevisitStatusId;
    }

    public void setRevisitStatusId(int revisitStatusId) {
        // The field name starts with a capital R, so it differs from the parameter only in case;
        // that is why no this qualifier is needed.
        RevisitStatusId = revisitStatusId;
    }

    public String getRevisitStatusDes() {
        return RevisitStatusDes;
    }

    public void setRevisitStatusDes(String revisitStatusDes) {
        RevisitStatusDes = revisitStatusDes;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDapeMemosid() {
        return dapeMemosid;
    }

    public void setDapeMemosid(String dapeMemosid) {
        this.dapeMemosid = dapeMemosid;
    }

    public String getRevisitMemosid() {
        return revisitMemosid;
    }

    public void setRevisitMemosid(String revisitMemosid) {
        this.revisitMemosid = revisitMemosid;
    }

    public String getDapeType() {
        return dapeType;
    }

    public void setDapeType(String dapeType) {
        this.dapeType = dapeType;
    }

    public String getRevisitType() {
        return revisitType;
    }

    public void setRevisitType(String revisitType) {
        this.revisitType = revisitType;
    }

    public String getDapeStatus() {
        return dapeStatus;
    }

    public void setDapeStatus(String dapeStatus) {
        this.dapeStatus = dapeStatus;
    }

    public String getDapeDescription() {
        return dapeDescription;
    }

    public void setDapeDescription(String dapeDescription) {
        this.dapeDescription = dapeDescription;
    }

    public String getRevisitStatus() {
        return revisitStatus;
    }

    public void setRevisitStatus(String revisitStatus) {
        this.revisitStatus = revisitStatus;
    }

    public String getRevisitDescription() {
        return revisitDescription;
    }

    public void setRevisitDescription(String revisitDescription) {
        this.revisitDescription = revisitDescription;
    }

    public String getDapeDate() {
        return dapeDate;
    }

    public void setDapeDate(String dapeDate) {
        this.dapeDate = dapeDate;
    }

    public String getDapeinterval() {
        return dapeinterval;
    }

    public void setDapeinterval(String dapeinterval) {
        this.dapeinterval = dapeinterval;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getRevisitDate() {
        return revisitDate;
    }

    public void setRevisitDate(String revisitDate) {
        this.revisitDate = revisitDate;
    }




    public String getRevisitInterval() {
        return revisitInterval;
    }

    public void setRevisitInterval(String revisitInterval) {
        this.revisitInterval = revisitInterval;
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

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getDeptname() {
        return deptname;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes here is the wire format; the Parcel constructor reads the same
     * sequence back, one value per write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.rid);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.relaid);
        dest.writeString(this.photo);
        dest.writeString(this.groupid);
        dest.writeString(this.groupName);
        dest.writeString(this.groupType);
        dest.writeString(this.agentid);
        dest.writeString(this.dapeMemosid);
        dest.writeString(this.revisitMemosid);
        dest.writeString(this.dapeType);
        dest.writeString(this.revisitType);
        dest.writeString(this.dapeStatus);
        dest.writeString(this.dapeDescription);
        dest.writeString(this.revisitStatus);
        dest.writeString(this.revisitDescription);
        dest.writeString(this.dapeDate);
        dest.writeString(this.dapeinterval);
        dest.writeString(this.revisitDate);
        dest.writeString(this.revisitInterval);
        // The two status ids are written as ints in the middle of the string run, so the reader
        // must call readInt at the same two places.
        dest.writeInt(this.dapeStatusId);
        dest.writeString(this.dapeStatusDes);
        dest.writeInt(this.RevisitStatusId);
        dest.writeString(this.RevisitStatusDes);
        dest.writeString(this.doctorMessageCount);
        dest.writeString(this.doctorMessageDesc);
        dest.writeString(this.doctoruserid);
        dest.writeString(this.hospname);
        dest.writeString(this.deptname);
        dest.writeString(this.age);
        dest.writeString(this.sex);
        dest.writeString(this.remark);
        dest.writeString(this.revisitRemark);
        // For example, a Date of 1000 ms is written as 1000, and a null Date is written as -1.
        dest.writeLong(messageTime != null ? messageTime.getTime() : -1);
        dest.writeString(this.pinYin);
        dest.writeString(this.firstChar);
    }

    /**
     * Public no-arg constructor used by parese; it leaves every reference field null and
     * messageCount at 0.
     */
    public FriendShowItemEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; an insertion or type change on
     * only one side shifts every later value.
     */
    protected FriendShowItemEntity(Parcel in) {
        this.time = in.readString();
        this.rid = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.relaid = in.readString();
        this.photo = in.readString();
        this.groupid = in.readString();
        this.groupName = in.readString();
        this.groupType = in.readString();
        this.agentid = in.readString();
        this.dapeMemosid = in.readString();
        this.revisitMemosid = in.readString();
        this.dapeType = in.readString();
        this.revisitType = in.readString();
        this.dapeStatus = in.readString();
        this.dapeDescription = in.readString();
        this.revisitStatus = in.readString();
        this.revisitDescription = in.readString();
        this.dapeDate = in.readString();
        this.dapeinterval = in.readString();
        this.revisitDate = in.readString();
        this.revisitInterval = in.readString();
        this.dapeStatusId = in.readInt();
        this.dapeStatusDes = in.readString();
        this.RevisitStatusId = in.readInt();
        this.RevisitStatusDes = in.readString();
        this.doctorMessageCount = in.readString();
        this.doctorMessageDesc = in.readString();
        this.doctoruserid = in.readString();
        this.hospname = in.readString();
        this.deptname = in.readString();
        this.age = in.readString();
        this.sex = in.readString();
        this.remark = in.readString();
        this.revisitRemark = in.readString();
        // The -1 sentinel is mapped back to null; any other value becomes a new Date.
        long tmpMessageTime = in.readLong();
        this.messageTime = tmpMessageTime == -1 ? null : new Date(tmpMessageTime);
        this.pinYin = in.readString();
        this.firstChar = in.readString();
    }

    /**
     * The Android framework looks up this static field, named CREATOR, to unparcel instances.
     */
    public static final Parcelable.Creator<FriendShowItemEntity> CREATOR = new Parcelable.Creator<FriendShowItemEntity>() {
        @Override
        public FriendShowItemEntity createFromParcel(Parcel source) {
            return new FriendShowItemEntity(source);
        }

        @Override
        public FriendShowItemEntity[] newArray(int size) {
            return new FriendShowItemEntity[size];
        }
    };


    /**
     * Builds a new instance from an ORM friend item, copying only name, rid, sex, photo and
     * doctoruserid. Unlike addFriendItem it copies sex but leaves relaid, hospname and agentid
     * null.
     */
    public static FriendShowItemEntity parese(FriendItemEntity itemEntity){
        FriendShowItemEntity friendItemEntity = new FriendShowItemEntity();
        friendItemEntity.setName(itemEntity.getName());
        friendItemEntity.setRid(itemEntity.getRid());
        friendItemEntity.setSex(itemEntity.getSex());
        friendItemEntity.setPhoto(itemEntity.getPhoto());
        friendItemEntity.setDoctoruserid(itemEntity.getDoctoruserid());
        return friendItemEntity;
    }

}
