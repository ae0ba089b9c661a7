/*
 * Mutable, Serializable record for one contact. Seven of its nine fields have both a getter and a
 * setter; id can only be set and rid only read. Sex and age are plain strings, so no range or
 * format check happens here.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class ContactEntity implements Serializable {
    /**
     * Has a setter but no getter in this class.
     */
    private int id;
    /**
     * Getter only; no method here assigns it.
     */
    private String rid;
    private String name;
    private String phone;
    private String head;
    private String sex;
    /**
     * Stored as text, so "30" and "thirty" are both accepted unchanged.
     */
    private String age;
    private String type;
    private String register;

    public void setId(int id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }
}
