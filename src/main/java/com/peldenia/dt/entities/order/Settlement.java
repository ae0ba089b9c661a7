/*
 * Holds one settlement record: its description, type, time and month, several amounts, a payout
 * account, a list of deduction entries and a list of group price entries. Settlement and each
 * nested bean implement Serializable, so the whole tree can be written through Java serialization,
 * and each class overrides toString to print its fields. Settlement.toString includes actout and
 * both lists, whose own toString calls produce the nested text. All amounts, ratios and times are
 * strings, so any arithmetic on them requires parsing.
 */
package com.peldenia.dt.entities.order;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and earlier serialized forms then fail to read.
 */
public class Settlement implements Serializable{
    //结算说明
    private String settleddesc;
    private String settledtype;
    private String settletime;
    /**
     * paysamt, payoutamt and settledamt are separate text amounts; nothing here checks that they
     * agree with the deduction or group lists.
     */
    private String paysamt;
    private ActoutBean actout;
    private String payoutamt;
    private String settlemonth;
    private String settledamt;
    /**
     * Serialization writes whatever List implementation is stored here. Its elements are
     * Serializable beans, and the list itself must be Serializable too, as ArrayList is.
     */
    private List<DeamtListBean> deamtList;
    private List<GroupListBean> groupList;

    public String getSettleddesc() {
        return settleddesc;
    }

    public void setSettleddesc(String settleddesc) {
        this.settleddesc = settleddesc;
    }

    public String getSettledtype() {
        return settledtype;
    }

    public void setSettledtype(String settledtype) {
        this.settledtype = settledtype;
    }

    public String getSettletime() {
        return settletime;
    }

    public void setSettletime(String settletime) {
        this.settletime = settletime;
    }

    public String getPaysamt() {
        return paysamt;
    }

    public void setPaysamt(String paysamt) {
        this.paysamt = paysamt;
    }

    public ActoutBean getActout() {
        return actout;
    }

    public void setActout(ActoutBean actout) {
        this.actout = actout;
    }

    public String getPayoutamt() {
        return payoutamt;
    }

    public void setPayoutamt(String payoutamt) {
        this.payoutamt = payoutamt;
    }

    public String getSettlemonth() {
        return settlemonth;
    }

    public void setSettlemonth(String settlemonth) {
        this.settlemonth = settlemonth;
    }

    public String getSettledamt() {
        return settledamt;
    }

    public void setSettledamt(String settledamt) {
        this.settledamt = settledamt;
    }

    public List<DeamtListBean> getDeamtList() {
        return deamtList;
    }

    public void setDeamtList(List<DeamtListBean> deamtList) {
        this.deamtList = deamtList;
    }

    public List<GroupListBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupListBean> groupList) {
        this.groupList = groupList;
    }

    @Override
    public String toString() {
        // Null fields, including actout and the lists, print as the text null, so partly filled
        // records still produce output without failing.
        return "Settlement{" +
                "settleddesc='" + settleddesc + '\'' +
                ", settledtype='" + settledtype + '\'' +
                ", settletime='" + settletime + '\'' +
                ", paysamt='" + paysamt + '\'' +
                ", actout=" + actout +
                ", payoutamt='" + payoutamt + '\'' +
                ", settlemonth='" + settlemonth + '\'' +
                ", settledamt='" + settledamt + '\'' +
                ", deamtList=" + deamtList +
                ", groupList=" + groupList +
                '}';
    }

    /**
     * Payout account with holder name, account type and card number. It must stay Serializable
     * because Settlement stores it as a field.
     */
    public static class ActoutBean implements Serializable {
        private String name;
        private String type;
        private String cardno;

        @Override
        public String toString() {
            return "ActoutBean{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", cardno='" + cardno + '\'' +
                    '}';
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

        public String getCardno() {
            return cardno;
        }

        public void setCardno(String cardno) {
            this.cardno = cardno;
        }
    }

    /**
     * One deduction entry, an amount with its label, printed in list order within deamtList by
     * Settlement.toString.
     */
    public static class DeamtListBean implements Serializable {
        private String deamt;
        private String dename;

        @Override
        public String toString() {
            return "DeamtListBean{" +
                    "deamt='" + deamt + '\'' +
                    ", dename='" + dename + '\'' +
                    '}';
        }

        public String getDeamt() {
            return deamt;
        }

        public void setDeamt(String deamt) {
            this.deamt = deamt;
        }

        public String getDename() {
            return dename;
        }

        public void setDename(String dename) {
            this.dename = dename;
        }
    }

    /**
     * One group entry with price, name and ratio, all stored as text, so any share computed from
     * ratio and groupprice needs both values parsed first.
     */
    public static class GroupListBean implements Serializable {
        private String groupprice;
        private String groupname;
        private String ratio;

        @Override
        public String toString() {
            return "GroupListBean{" +
                    "groupprice='" + groupprice + '\'' +
                    ", groupname='" + groupname + '\'' +
                    ", ratio='" + ratio + '\'' +
                    '}';
        }

        public String getGroupprice() {
            return groupprice;
        }

        public void setGroupprice(String groupprice) {
            this.groupprice = groupprice;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }
    }



}
