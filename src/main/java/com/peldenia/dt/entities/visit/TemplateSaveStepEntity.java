package com.peldenia.dt.entities.visit;

/**
 * 设置随访计划时保存的一步（FollowUpSettingActivity 只声明其列表）
 */
public class TemplateSaveStepEntity {
}
