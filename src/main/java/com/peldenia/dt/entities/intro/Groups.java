package com.peldenia.dt.entities.intro;

/**
 * 分组
 */
public class Groups {
}
