package com.peldenia.dt.entities.base;

/**
 * 没有实体的时候使用的实体类
 */
public class EmptyEntity {
}
