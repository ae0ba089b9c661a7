/*
 * Holds the two result lists of a live search, one of live sessions and one of recorded videos, as
 * plain fields with getters and setters and no logic. Each list item is a static nested bean whose
 * fields are all Strings, so times, status values, counts and sign-up flags arrive as text and
 * callers must parse or compare them themselves. Nothing is initialised, so both lists and all
 * item fields stay null until a setter or some populating code fills them.
 */
package com.peldenia.dt.entities.live;

import java.util.List;

public class LiveSearchResultEntity {
    /**
     * Null until set. The getter returns the stored reference itself, so changes made through it
     * alter this entity's list.
     */
    private List<LivelistBean> livelist;
    /**
     * Follows the same rules as livelist: null by default, and the getter returns the stored
     * reference rather than a copy.
     */
    private List<VideolistBean> videolist;

    public List<LivelistBean> getLivelist() {
        return livelist;
    }

    public void setLivelist(List<LivelistBean> livelist) {
        this.livelist = livelist;
    }

    public List<VideolistBean> getVideolist() {
        return videolist;
    }

    public void setVideolist(List<VideolistBean> videolist) {
        this.videolist = videolist;
    }

    /**
     * One live session entry holding doctor details, hospital and department, timing, cover image
     * and state, all stored as strings.
     */
    public static class LivelistBean{
        private String doctortitle;
        private String name;
        /**
         * Start and end times are strings with no format enforced here, so ordering them or
         * working out a duration needs parsing by the caller.
         */
        private String endtime;
        private String dept;
        private String starttime;
        private String hospital;
        private String liveid;
        private String doctorname;
        private String coverimgurl;
        /**
         * status and issignup are free text too; this class does not restrict them to any set of
         * values.
         */
        private String status;
        private String issignup;

        public String getDoctortitle() {
            return doctortitle;
        }

        public void setDoctortitle(String doctortitle) {
            this.doctortitle = doctortitle;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getLiveid() {
            return liveid;
        }

        public void setLiveid(String liveid) {
            this.liveid = liveid;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public void setDoctorname(String doctorname) {
            this.doctorname = doctorname;
        }

        public String getCoverimgurl() {
            return coverimgurl;
        }

        public void setCoverimgurl(String coverimgurl) {
            this.coverimgurl = coverimgurl;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIssignup() {
            return issignup;
        }

        public void setIssignup(String issignup) {
            this.issignup = issignup;
        }
    }

    /**
     * One recorded video entry. Unlike LivelistBean, it has a video id, running time and watch
     * count instead of start, end, status and sign-up fields.
     */
    public static class VideolistBean {
        private String dept;
        private String doctortitle;
        private String name;
        private String videoid;
        private String videotime;
        private String doctorname;
        /**
         * watchnum is text, so sorting these beans by it compares characters: "9" sorts after "10"
         * unless the values are parsed to numbers first.
         */
        private String watchnum;
        private String hospital;
        private String coverimgurl;

        public String getDoctortitle() {
            return doctortitle;
        }

        public void setDoctortitle(String doctortitle) {
            this.doctortitle = doctortitle;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVideotime() {
            return videotime;
        }

        public void setVideotime(String videotime) {
            this.videotime = videotime;
        }

        public String getWatchnum() {
            return watchnum;
        }

        public void setWatchnum(String watchnum) {
            this.watchnum = watchnum;
        }

        public String getVideoid() {
            return videoid;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public void setDoctorname(String doctorname) {
            this.doctorname = doctorname;
        }

        public String getCoverimgurl() {
            return coverimgurl;
        }

        public void setCoverimgurl(String coverimgurl) {
            this.coverimgurl = coverimgurl;
        }
    }
}
