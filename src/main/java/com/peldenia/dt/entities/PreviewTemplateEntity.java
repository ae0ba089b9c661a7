/*
 * Read-only pair of name and desc strings with getters only.
 */
package com.peldenia.dt.entities;

/**
 * 随访模板预览中的一步
 */
public class PreviewTemplateEntity {
    private String name;
    private String desc;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
