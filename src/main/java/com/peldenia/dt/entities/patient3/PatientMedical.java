/*
 * Extends Patient with medical-record fields and passes the whole object through Android Parcels.
 * The protected constructor and writeToParcel must handle the fields in the same order, with
 * Patient's own data first through super. tags is neither written nor read, so an object rebuilt
 * from a parcel has tags null. courses travels as a typed list through CourseItem.CREATOR.
 */
package com.peldenia.dt.entities.patient3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PatientMedical extends Patient implements Parcelable {

    private String diagnosis;
    private String illnessdesc;
    private long updatetime;
    private String avatar;
    private long createtime;
    private List<PatientTagItemEntity> tags;
    /**
     * Starts empty, so a newly built object returns an empty list rather than null until
     * setCourses replaces it.
     */
    private List<CourseItem> courses = new ArrayList<>();
    private String flowupid;
    private String url;
    private String agentid;

    public PatientMedical() {
    }

    /**
     * super(in) must run first so that Patient's fields are read before these; each read matches
     * the matching write in writeToParcel.
     */
    protected PatientMedical(Parcel in) {
        super(in);
        diagnosis = in.readString();
        illnessdesc = in.readString();
        updatetime = in.readLong();
        avatar = in.readString();
        createtime = in.readLong();
        flowupid = in.readString();
        url = in.readString();
        agentid = in.readString();
        // Read last because it is written last; a null list written with writeTypedList comes back
        // as null here.
        courses = in.createTypedArrayList(CourseItem.CREATOR);
    }


    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getIllnessdesc() {
        return illnessdesc;
    }

    public void setIllnessdesc(String illnessdesc) {
        this.illnessdesc = illnessdesc;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public List<PatientTagItemEntity> getTags() {
        return tags;
    }

    public void setTags(List<PatientTagItemEntity> tags) {
        this.tags = tags;
    }

    public List<CourseItem> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseItem> courses) {
        this.courses = courses;
    }

    public String getFlowupid() {
        return flowupid;
    }

    public void setFlowupid(String flowupid) {
        this.flowupid = flowupid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAgentId() {
        return agentid;
    }

    public void setAgentId(String agentid) {
        this.agentid = agentid;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout: super first, then eight scalar fields, then
     * courses. Any field added must go at the same position in the reading constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(diagnosis);
        dest.writeString(illnessdesc);
        dest.writeLong(updatetime);
        dest.writeString(avatar);
        dest.writeLong(createtime);
        dest.writeString(flowupid);
        dest.writeString(url);
        dest.writeString(agentid);
        dest.writeTypedList(courses);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PatientMedical> CREATOR = new Creator<PatientMedical>() {
        @Override
        public PatientMedical createFromParcel(Parcel in) {
            return new PatientMedical(in);
        }

        @Override
        public PatientMedical[] newArray(int size) {
            return new PatientMedical[size];
        }
    };
}
