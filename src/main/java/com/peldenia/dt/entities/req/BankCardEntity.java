/*
 * Holds one bank card and implements Serializable so it can be passed or stored in serialized
 * form. Card number, holder name, default flag and chosen flag can be changed through setters;
 * institution, subbank and type are read-only here.
 */
package com.peldenia.dt.entities.req;

import java.io.Serializable;

/**
 * 银行卡
 */
public class BankCardEntity implements Serializable {
    private String cardno;
    private String name;
    private String institution;
    private String subbank;
    private String type;
    /**
     * Both flags are strings rather than booleans, and they are set and read as text.
     */
    private String isdefault;
    private String isChosen;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInstitution() {
        return institution;
    }

    public String getSubbank() {
        return subbank;
    }

    public String getType() {
        return type;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getIsChosen() {
        return isChosen;
    }

    public void setIsChosen(String isChosen) {
        this.isChosen = isChosen;
    }
}
