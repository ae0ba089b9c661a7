/*
 * One tag string plus an isused flag, both as public strings.
 */
package com.peldenia.dt.entities.team;

public class PatientTag {
    public String tag;
    public String isused;//1使用  0没有使用
}
