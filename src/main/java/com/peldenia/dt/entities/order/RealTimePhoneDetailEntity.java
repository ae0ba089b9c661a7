/*
 * Holds the details of one phone service order: its status and ids, the price, an optional comment
 * block and the list of individual call records. It is a plain data holder with getters and
 * setters only. The nested beans carry the comment scores and texts and each call's price, talk
 * time and start time. Every value except the call start time is stored as a String.
 */
package com.peldenia.dt.entities.order;

import java.util.List;

public class RealTimePhoneDetailEntity {
    private String servicestatus;
    private String serviceorderdetailid;
    private String servicedetailid;
    private String price;
    /**
     * Null until set, so callers reading score or content must first check whether the comment
     * block is present.
     */
    private CommentsBean comments;
    /**
     * Null until set; a null list and an empty list are separate states that callers may need to
     * handle differently.
     */
    private List<PhonerecordsBean> phonerecords;

    public String getServicestatus() {
        return servicestatus;
    }

    public void setServicestatus(String servicestatus) {
        this.servicestatus = servicestatus;
    }

    public String getServiceorderdetailid() {
        return serviceorderdetailid;
    }

    public void setServiceorderdetailid(String serviceorderdetailid) {
        this.serviceorderdetailid = serviceorderdetailid;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public CommentsBean getComments() {
        return comments;
    }

    public void setComments(CommentsBean comments) {
        this.comments = comments;
    }

    public List<PhonerecordsBean> getPhonerecords() {
        return phonerecords;
    }

    public void setPhonerecords(List<PhonerecordsBean> phonerecords) {
        this.phonerecords = phonerecords;
    }

    public static class CommentsBean {
        private String score;
        private String content;
        private String addcontent;
        private String addscore;
        /**
         * iscontent is a text flag, and this class gives it no fixed set of values.
         */
        private String iscontent;
        private String adddesc;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAddcontent() {
            return addcontent;
        }

        public void setAddcontent(String addcontent) {
            this.addcontent = addcontent;
        }

        public String getAddscore() {
            return addscore;
        }

        public void setAddscore(String addscore) {
            this.addscore = addscore;
        }

        public String getIscontent() {
            return iscontent;
        }

        public void setIscontent(String iscontent) {
            this.iscontent = iscontent;
        }

        public String getAdddesc() {
            return adddesc;
        }

        public void setAdddesc(String adddesc) {
            this.adddesc = adddesc;
        }
    }

    public static class PhonerecordsBean {
        private String doctorprice;
        /**
         * Talk time and doctor price are strings, so any total across calls needs each value
         * parsed to a number first.
         */
        private String talktime;
        /**
         * Unlike the other fields this is a primitive long, so it reads 0 when never set and can
         * never be null.
         */
        private long starttime;

        public String getDoctorprice() {
            return doctorprice;
        }

        public void setDoctorprice(String doctorprice) {
            this.doctorprice = doctorprice;
        }

        public String getTalktime() {
            return talktime;
        }

        public void setTalktime(String talktime) {
            this.talktime = talktime;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }
    }
}
