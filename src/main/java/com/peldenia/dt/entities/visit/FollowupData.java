/*
 * Holds what was entered for one step of a follow-up plan: item values, image files, videos and
 * the two remarks. Item values and the doctor remark can be changed through setters, and the rest
 * are read-only here. Each item carries a Constraint saying what kind of value it takes, and
 * Videos pairs an address with a thumbnail.
 */
package com.peldenia.dt.entities.visit;

import java.util.List;

/**
 * 随访计划中一步的填写内容：各项目（stuffs）、图片、视频，以及患者和医生的备注
 */
public class FollowupData {
    private List<Stuffs> stuffs;
    private List<String> files;
    private List<Videos> videos;
    private String patienttag;
    private String doctortag;
    private String modifytime;

    public List<Stuffs> getStuffs() {
        return stuffs;
    }

    public List<String> getFiles() {
        return files;
    }

    public List<Videos> getVideos() {
        return videos;
    }

    public String getPatienttag() {
        return patienttag;
    }

    public String getDoctortag() {
        return doctortag;
    }

    public void setDoctortag(String doctortag) {
        this.doctortag = doctortag;
    }

    public String getModifytime() {
        return modifytime;
    }

    /**
     * 一个项目：identifier 0 正常，1 偏低，2 偏高
     */
    public static class Stuffs {
        private String stuffname;
        /**
         * Held as a string for every value type, so numbers and dates must be parsed by whoever
         * reads it.
         */
        private String value;
        /**
         * An int, unlike the other item fields; it defaults to 0 when never assigned.
         */
        private int identifier;
        private Constraint constraint;

        public String getStuffname() {
            return stuffname;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getIdentifier() {
            return identifier;
        }

        public Constraint getConstraint() {
            return constraint;
        }

        /**
         * valtype 1 数字（unit 单位），2 日期，3 单选，4 多选（options 选项，多选的值以逗号分隔），5 多行文本
         */
        public static class Constraint {
            /**
             * Kept as a string, so its codes are the text forms of those numbers.
             */
            private String valtype;
            private String unit;
            private List<String> options;

            public String getValtype() {
                return valtype;
            }

            public String getUnit() {
                return unit;
            }

            public List<String> getOptions() {
                return options;
            }
        }
    }

    public static class Videos {
        private String address;
        private String thumbnail;

        public String getAddress() {
            return address;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
