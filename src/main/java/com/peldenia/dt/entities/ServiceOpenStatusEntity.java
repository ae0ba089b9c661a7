/*
 * Carries four strings and a list of SelectServiceEntity items, and can be passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is the entry point the platform calls to
 * rebuild an instance. The write and read sides must stay in step, because Parcel values carry no
 * names.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServiceOpenStatusEntity implements Parcelable {

    private String isinservice;
    private String type;
    private String duration;
    private String endtime;
    /**
     * This list is written as a typed list, so its elements depend on SelectServiceEntity being
     * Parcelable and on its CREATOR to be rebuilt.
     */
    private List<SelectServiceEntity> durationlist;

    public String getIsinservice() {
        return isinservice;
    }

    public void setIsinservice(String isinservice) {
        this.isinservice = isinservice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public List<SelectServiceEntity> getDurationlist() {
        return durationlist;
    }

    public void setDurationlist(List<SelectServiceEntity> durationlist) {
        this.durationlist = durationlist;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to the class must be written here and read at the same position in the
     * constructor below. Otherwise every later read shifts onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.isinservice);
        dest.writeString(this.type);
        dest.writeString(this.duration);
        dest.writeString(this.endtime);
        dest.writeTypedList(this.durationlist);
    }

    public ServiceOpenStatusEntity() {
    }

    protected ServiceOpenStatusEntity(Parcel in) {
        this.isinservice = in.readString();
        this.type = in.readString();
        this.duration = in.readString();
        this.endtime = in.readString();
        this.durationlist = in.createTypedArrayList(SelectServiceEntity.CREATOR);
    }

    public static final Creator<ServiceOpenStatusEntity> CREATOR = new Creator<ServiceOpenStatusEntity>() {
        @Override
        public ServiceOpenStatusEntity createFromParcel(Parcel source) {
            return new ServiceOpenStatusEntity(source);
        }

        @Override
        public ServiceOpenStatusEntity[] newArray(int size) {
            return new ServiceOpenStatusEntity[size];
        }
    };
}
