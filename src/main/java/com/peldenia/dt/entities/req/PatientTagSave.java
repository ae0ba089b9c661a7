/*
 * A request object with a share id, a team id and an array of tags. toString uses Arrays.toString,
 * so it prints the tag values rather than the array reference.
 */
package com.peldenia.dt.entities.req;

import java.util.Arrays;

/**
 * 健康档案标签保存请求对象
 */

public class PatientTagSave {
    public String shareid;//活动后台专用UID
    public String teamid;
    public String [] tag;
    @Override
    public String toString() {
        return "PatientTagSave{" +
                "shareid='" + shareid + '\'' +
                ", teamid='" + teamid + '\'' +
                ", tag=" + Arrays.toString(tag) +
                '}';
    }
}
