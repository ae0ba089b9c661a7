/*
 * Serializable detail of a live broadcast, passed between screens in intents and parsed from the
 * getlivedetail reply. LiveDetailActivity treats status "11" as open for sign-up and issigned "1"
 * as already signed. For any other status it plays playurl. starttime is given to Date as
 * milliseconds.
 */
package com.norrivia.live.entity;

import java.io.Serializable;

/**
 * 直播详情：status "11" 为预约中（可报名），其余为直播中、回放或已结束
 */
public class LiveDetailEntity implements Serializable {
    private String liveid;
    private String livetitle;
    private String status;
    private String statusname;
    private long starttime;
    private String coverimg;
    private String playurl;
    private String issigned;
    private long willnum;

    public String getLiveid() {
        return liveid;
    }

    public String getLivetitle() {
        return livetitle;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusname() {
        return statusname;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getIssigned() {
        return issigned;
    }

    public long getWillnum() {
        return willnum;
    }
}
