/*
 * A node in a category tree. Each category can hold child categories of the same type, which forms
 * nested levels.
 */
package com.peldenia.dt.entities.live;

import java.util.List;

/**
 * 学习频道分类
 */
public class LiveVideoCategory {
    private String id;
    private String name;
    /**
     * 下级分类：学习页的根分类下的每一项为一个标签页
     */
    private List<LiveVideoCategory> children;

    public LiveVideoCategory() {
    }

    /**
     * Builds a node locally from a name and a child list. No id is given, so getId returns null
     * for such a node.
     */
    public LiveVideoCategory(String name, List<LiveVideoCategory> children) {
        this.name = name;
        this.children = children;
    }

    public String getId() {
        return id;
    }

    public List<LiveVideoCategory> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }
}
