/*
 * Only the nested PersonBean carries data: a doctor id and a role, which the delegate receives to
 * open a doctor page.
 */
package com.norrivia.live.entity;

/**
 * 直播成员
 */
public class LiveMemberEntity {

    public static class PersonBean {
        private String doctorid;
        private String role;

        public String getDoctorid() {
            return doctorid;
        }

        public String getRole() {
            return role;
        }
    }
}
