package com.peldenia.dt.entities;

import java.util.List;

/**
 * 订单列表
 */
public class OrderEntity {
    private List<OrderValue> data;

    public static class OrderValue {
        private String rid;
        private String catalogcode;
        private String servicename;
        private String patientname;
        private String orderdate;
        private String orderstatus;
        private String price;

        public String getRid() {
            return rid;
        }

        public String getCatalogcode() {
            return catalogcode;
        }

        public String getServicename() {
            return servicename;
        }

        public String getPatientname() {
            return patientname;
        }

        public String getOrderdate() {
            return orderdate;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getPrice() {
            return price;
        }
    }

    public List<OrderValue> getData() {
        return data;
    }
}
