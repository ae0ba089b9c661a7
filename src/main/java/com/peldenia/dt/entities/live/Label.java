/*
 * A subscribed tag with a name and an int id. The id defaults to 0 when it is never set.
 */
package com.peldenia.dt.entities.live;

/**
 * 视频标签（已订阅的分类）
 */
public class Label {
    private int labelId;
    private String labelName;

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }
}
