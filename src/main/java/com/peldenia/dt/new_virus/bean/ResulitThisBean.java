/*
 * Mirrors one test detail as two parts: a Person with the names and results of the first check and
 * the recheck, and a list of Image entries that each carry only a storage id. Both nested classes
 * are static, so they can be created without an outer instance.
 */
package com.peldenia.dt.new_virus.bean;

import java.util.List;

/**
 * One test's detail (v1/iot getDetectionDetailPic): the person tested with the review results,
 * and the photos of the test strip.
 */
public class ResulitThisBean {
    private Person person;
    private List<Image> images;

    public Person getPerson() {
        return person;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * The result and the user are kept in separate fields for each round, so a recheck never
     * overwrites the first check.
     */
    public static class Person {
        private String name;
        private String patientNo;
        private String reagentType;
        private String checkResult;
        private String checkUser;
        private String reCheckResult;
        private String reCheckUser;
        private String picUrl;
        /**
         * A numeric time. Like HistoryBean.createTime in WaitAdapter, it can be passed to new
         * Date(long), which reads it as milliseconds since the epoch.
         */
        private long detectionTime;

        public String getName() {
            return name;
        }

        public String getPatientNo() {
            return patientNo;
        }

        public String getReagentType() {
            return reagentType;
        }

        public String getCheckResult() {
            return checkResult;
        }

        public String getCheckUser() {
            return checkUser;
        }

        public String getReCheckResult() {
            return reCheckResult;
        }

        public String getReCheckUser() {
            return reCheckUser;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public long getDetectionTime() {
            return detectionTime;
        }
    }

    public static class Image {
        /**
         * Each photo is known here only by this id; the image bytes and any address are not part
         * of the bean.
         */
        private String storageId;

        public String getStorageId() {
            return storageId;
        }
    }
}
