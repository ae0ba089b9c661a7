/*
 * A read-only follow-up template entry with an id, a name and a description. It is Serializable,
 * so it can be handed on whole.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 随访模板
 */
public class TemplateListEntity implements Serializable {
    private String tid;
    private String name;
    private String desc;

    public String getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
