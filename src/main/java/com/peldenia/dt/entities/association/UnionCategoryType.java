/*
 * A category pair made of an id and a name, both private strings.
 */
package com.peldenia.dt.entities.association;

/**
 * 协会视频分类
 */
public class UnionCategoryType {
    private String rid;
    private String name;
}
