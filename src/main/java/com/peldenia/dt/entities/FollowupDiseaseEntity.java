/*
 * Read-only template entry: tid, name and hasfollowup, all strings with getters.
 */
package com.peldenia.dt.entities;

/**
 * 我关注的随访病种模板（hasfollowup "1"：有进行中的随访，不能删除）
 */
public class FollowupDiseaseEntity {
    private String tid;
    private String name;
    /**
     * Kept as text; compare with "1" rather than parsing.
     */
    private String hasfollowup;

    public String getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getHasfollowup() {
        return hasfollowup;
    }
}
