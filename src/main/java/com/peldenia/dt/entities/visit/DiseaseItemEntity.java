/*
 * Read-only entry with two ids, did and tid, plus a name and a description; nothing here assigns
 * any of them.
 */
package com.peldenia.dt.entities.visit;

/**
 * 模板库中的病种（did）或随访模板（tid）
 */
public class DiseaseItemEntity {
    private String did;
    private String tid;
    private String name;
    private String desc;

    public String getDid() {
        return did;
    }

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
