/*
 * Carries one live session read from JSON by Gson field names and passes it between Android
 * components as a Parcelable. Values can be filled by Gson through the @SerializedName keys, by
 * the setters, or partly refreshed from a Live via copy. LiveV2ToLive goes the other way but
 * carries only the id. writeToParcel and the Parcel constructor share one fixed field order, which
 * CREATOR relies on to rebuild instances.
 */
package com.peldenia.dt.entities.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norrivia.live.entity.Live;

public class LiveV2 implements Parcelable {

    @SerializedName("coverimg")
    private String mCoverimg;
    @SerializedName("endtime")
    private long mEndtime;
    @SerializedName("liveclass")
    private int mLiveclass;
    @SerializedName("liveid")
    private long mLiveid;
    @SerializedName("livetitle")
    private String mLivetitle;
    @SerializedName("lmtnum")
    private String mLmtnum;
    @SerializedName("starttime")
    private long mStarttime;
    @SerializedName("status")
    private long mStatus;
    @SerializedName("statusname")
    private String mStatusname;
    @SerializedName("timestr")
    private String mTimestr ;
    @SerializedName("willnum")
    private long mWillnum;

    /**
     * Leaves string fields null and numeric fields 0 until they are set.
     */
    public LiveV2() {
    }

    public String getCoverimg() {
        return mCoverimg;
    }

    public void setCoverimg(String coverimg) {
        this.mCoverimg = coverimg;
    }

    public long getEndtime() {
        return mEndtime;
    }

    /**
     * These setters take a boxed Long and unbox it into a primitive field, so passing null throws
     * NullPointerException; for example, setEndtime(null) fails rather than clearing the value.
     */
    public void setEndtime(Long endtime) {
        this.mEndtime = endtime;
    }

    public int getLiveclass() {
        return mLiveclass;
    }

    public void setLiveclass(int liveclass) {
        this.mLiveclass = liveclass;
    }

    /**
     * Returns the primitive id boxed as a Long, so it is never null; an unset id reads as 0.
     */
    public Long getLiveid() {
        return mLiveid;
    }

    public void setLiveid(Long liveid) {
        this.mLiveid = liveid;
    }

    public String getLivetitle() {
        return mLivetitle;
    }

    public void setLivetitle(String livetitle) {
        this.mLivetitle = livetitle;
    }

    public String getLmtnum() {
        return mLmtnum;
    }

    public void setLmtnum(String lmtnum) {
        this.mLmtnum = lmtnum;
    }

    public long getStarttime() {
        return mStarttime;
    }

    public void setStarttime(Long starttime) {
        this.mStarttime = starttime;
    }

    public long getStatus() {
        return mStatus;
    }

    public void setStatus(Long status) {
        this.mStatus = status;
    }

    public String getStatusname() {
        return mStatusname;
    }

    public void setStatusname(String statusname) {
        this.mStatusname = statusname;
    }

    public String getTimestr() {
        return mTimestr;
    }

    public void setTimestr(String timestr) {
        this.mTimestr = timestr;
    }

    public long getWillnum() {
        return mWillnum;
    }

    public void setWillnum(Long willnum) {
        this.mWillnum = willnum;
    }

    /**
     * Refreshes only status, status name and will count from the given Live, leaving title, times
     * and the other fields as they were; live must not be null.
     */
    public void copy(Live live){
        this.mStatus = live.getStatus();
        this.mStatusname = live.getStatusName();
        this.mWillnum = live.getSignedNum();
    }


    public Live LiveV2ToLive(){
        Live live = new Live();

        // The long id is narrowed to int, which keeps only its low 32 bits, so ids must stay
        // within int range: 4294967297 would become 1.
        live.setId((int) mLiveid);

        return live;
    }

    @Override
    public int describeContents() {
        // 0 means this object contains no flattened file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCoverimg);
        dest.writeLong(this.mEndtime);
        dest.writeInt(this.mLiveclass);
        dest.writeLong(this.mLiveid);
        dest.writeString(this.mLivetitle);
        dest.writeString(this.mLmtnum);
        dest.writeLong(this.mStarttime);
        dest.writeLong(this.mStatus);
        dest.writeString(this.mStatusname);
        dest.writeString(this.mTimestr);
        dest.writeLong(this.mWillnum);
    }

    protected LiveV2(Parcel in) {
        this.mCoverimg = in.readString();
        this.mEndtime = in.readLong();
        this.mLiveclass = in.readInt();
        this.mLiveid = in.readLong();
        this.mLivetitle = in.readString();
        this.mLmtnum = in.readString();
        this.mStarttime = in.readLong();
        this.mStatus = in.readLong();
        this.mStatusname = in.readString();
        this.mTimestr = in.readString();
        this.mWillnum = in.readLong();
    }

    public static final Parcelable.Creator<LiveV2> CREATOR = new Parcelable.Creator<LiveV2>() {
        @Override
        public LiveV2 createFromParcel(Parcel source) {
            return new LiveV2(source);
        }

        @Override
        public LiveV2[] newArray(int size) {
            return new LiveV2[size];
        }
    };
}
