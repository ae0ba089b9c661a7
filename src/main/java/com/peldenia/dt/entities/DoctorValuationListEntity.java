/*
 * Three private strings with no accessors or constructor in this class.
 */
package com.peldenia.dt.entities;

/**
 * 医生评价
 */
public class DoctorValuationListEntity {
    private String rid;
    private String content;
    private String time;
}
