/*
 * Parcelable video record whose Parcel form is written and read field by field. writeToParcel and
 * the Parcel constructor must keep the same order and the same types, longs and strings
 * interleaved exactly, or values shift into the wrong fields. CREATOR is the entry Android uses to
 * rebuild single instances and arrays. The getvideodetail reply is parsed into this class, and the
 * player reads its title and URL.
 */
package com.norrivia.live.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频列表条目，time 为毫秒
 */
public class Video implements Parcelable {
    private long id;
    private String title;
    private String coverUrl;
    private String userName;
    private String degree;
    private String organization;
    private long time;
    private long viewCount;
    private String videoUrl;

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must go into the same
     * position in both methods.
     */
    protected Video(Parcel in) {
        id = in.readLong();
        title = in.readString();
        coverUrl = in.readString();
        userName = in.readString();
        degree = in.readString();
        organization = in.readString();
        time = in.readLong();
        viewCount = in.readLong();
        videoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(userName);
        dest.writeString(degree);
        dest.writeString(organization);
        dest.writeLong(time);
        dest.writeLong(viewCount);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so no content flags are reported.
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getDegree() {
        return degree;
    }

    public String getOrganization() {
        return organization;
    }

    public long getTime() {
        return time;
    }

    public long getViewCount() {
        return viewCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
