/*
 * A recommendation target with id, name, type and system-flag strings. issystem can only be set,
 * while the other three can also be read.
 */
package com.peldenia.dt.entities.intro;

/**
 * 推荐对象
 */
public class IntroduceEntity {
    private String id;
    private String name;
    private String type;
    private String issystem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIssystem(String issystem) {
        this.issystem = issystem;
    }
}
