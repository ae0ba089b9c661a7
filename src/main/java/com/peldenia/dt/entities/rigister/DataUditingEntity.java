package com.peldenia.dt.entities.rigister;

/**
 * 提交资料审核的返回（调用方只看返回码）
 */
public class DataUditingEntity {
}
