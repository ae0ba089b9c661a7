package com.peldenia.dt.entities.live;

/**
 * 学习频道分类
 */
public class LiveVideoCategory {
    private String name;

    public String getName() {
        return name;
    }
}
