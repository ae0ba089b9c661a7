/*
 * One guidance entry holding a read-only description string.
 */
package com.peldenia.dt.entities.home;

/**
 * 导诊列表
 */
public class GuidanceListEntity {
    private String discription;

    public String getDiscription() {
        return discription;
    }
}
