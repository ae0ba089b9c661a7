/*
 * One lecture list row held in a single flat class. It carries fields for both kinds that type
 * separates: a live id, title, start and end times, status, status name and expected count,
 * alongside a video id, name, doctor, title, hospital, duration and watch count. Every value is a
 * read-only string, so times and counts need parsing before any comparison or arithmetic.
 */
package com.peldenia.dt.entities.live;

/**
 * 讲座列表条目：type "1" 为直播讲座，其余为视频
 */
public class LiveEntity {
    private String type;
    private String liveid;
    private String livetitle;
    /**
     * This is separate from coverImgurl below, even though the names differ only in spelling and
     * case, so each one is read from its own key.
     */
    private String coverimg;
    private String starttime;
    private String endtime;
    private String status;
    private String statusname;
    private String willnum;
    private String videoid;
    private String videoname;
    private String coverImgurl;
    private String vdoctorname;
    private String vdoctortitle;
    private String hospitalname;
    private String videotime;
    private String watchnum;

    public String getType() {
        return type;
    }

    public String getLiveid() {
        return liveid;
    }

    public String getLivetitle() {
        return livetitle;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusname() {
        return statusname;
    }

    public String getWillnum() {
        return willnum;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public String getCoverImgurl() {
        return coverImgurl;
    }

    public String getVdoctorname() {
        return vdoctorname;
    }

    public String getVdoctortitle() {
        return vdoctortitle;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public String getVideotime() {
        return videotime;
    }

    public String getWatchnum() {
        return watchnum;
    }
}
