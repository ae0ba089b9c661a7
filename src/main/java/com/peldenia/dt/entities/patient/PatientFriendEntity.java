/*
 * Holds a grouped list of patient contacts: a top-level code, desc and type, then a list of
 * groups, each with an id, a name and its patient entries. Every field is read only through
 * getters here, and nothing in these classes assigns any of them, so all values come from outside.
 */
package com.peldenia.dt.entities.patient;

import java.util.List;

/**
 * 患者好友分组（type 分组方式下的各组及组内患者）
 */
public class PatientFriendEntity {
    private String code;
    private String desc;
    private String type;
    /**
     * Stays null until assigned from outside, because no constructor or setter here sets it.
     */
    private List<GroupItem> list;

    /**
     * Static nested, so a group can be created without an outer PatientFriendEntity; its fields
     * are public and can be written directly, unlike those of GroupItemData.
     */
    public static class GroupItem {
        public String gid;
        public String gname;
        /**
         * Has no getter, so readers use the public field itself.
         */
        public List<GroupItemData> data;

        public String getGid() {
            return gid;
        }

        public String getGname() {
            return gname;
        }
    }

    public static class GroupItemData {
        private String rid;
        private String agentid;
        private String relaid;
        private String name;
        private String sex;
        private String age;
        private String photo;
        private String remark;
        private String tag;
        private String time;
        private String referralid;
        private String referralname;

        public String getRid() {
            return rid;
        }

        public String getAgentid() {
            return agentid;
        }

        public String getRelaid() {
            return relaid;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getPhoto() {
            return photo;
        }

        public String getRemark() {
            return remark;
        }

        public String getTag() {
            return tag;
        }

        public String getTime() {
            return time;
        }

        public String getReferralid() {
            return referralid;
        }

        public String getReferralname() {
            return referralname;
        }
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public List<GroupItem> getList() {
        return list;
    }
}
