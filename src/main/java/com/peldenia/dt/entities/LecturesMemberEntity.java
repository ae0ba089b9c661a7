/*
 * Read-only pair of type and typename, both strings with getters only.
 */
package com.peldenia.dt.entities;

/**
 * 讲座的听众类型
 */
public class LecturesMemberEntity {
    private String type;
    private String typename;

    public String getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }
}
