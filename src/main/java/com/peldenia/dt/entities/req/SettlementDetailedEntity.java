/*
 * Holds one settlement with its date, count and total, plus the orders it covers; counts and
 * amounts are strings, so any arithmetic needs parsing first.
 */
package com.peldenia.dt.entities.req;

import java.util.List;

/**
 * 一次结算：日期、笔数、金额和其中的订单
 */
public class SettlementDetailedEntity {
    private String settledate;
    private String settlenum;
    private String price;
    private List<Details> details;

    public String getSettledate() {
        return settledate;
    }

    public String getSettlenum() {
        return settlenum;
    }

    public String getPrice() {
        return price;
    }

    public List<Details> getDetails() {
        return details;
    }

    /**
     * One order within the settlement, with three string fields and getters only.
     */
    public static class Details {
        private String catalogcode;
        private String patientname;
        private String oprice;

        public String getCatalogcode() {
            return catalogcode;
        }

        public String getPatientname() {
            return patientname;
        }

        public String getOprice() {
            return oprice;
        }
    }
}
