/*
 * Groups two summary figures with a list of ClinicEvaluate items, all exposed through getters
 * only.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 医生主页的评价概况：好评率、评价人数和最近的评价
 */
public class Comment {
    /**
     * A string as received, not a number; parse it before comparing.
     */
    private String percent;
    private String commentnum;
    private List<ClinicEvaluate> comments;

    public String getPercent() {
        return percent;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public List<ClinicEvaluate> getComments() {
        return comments;
    }
}
