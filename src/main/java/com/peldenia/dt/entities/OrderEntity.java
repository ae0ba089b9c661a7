/*
 * Holds a list of order rows. The rows, not the wrapper, can be written to a Parcel by packing all
 * seven fields into one string array and unpacking them by index, so both sides must keep the same
 * order.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单列表
 */
public class OrderEntity {
    /**
     * Null until filled; the wrapper is not Parcelable, only its OrderValue rows are.
     */
    private List<OrderValue> data;

    /** Parcelable: the order list keeps its rows across a restore. */
    public static class OrderValue implements Parcelable {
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is fixed: rid 0, catalogcode 1, servicename 2, patientname 3, orderdate 4,
            // orderstatus 5, price 6. Null fields are written as null entries.
            dest.writeStringArray(new String[]{rid, catalogcode, servicename, patientname, orderdate, orderstatus, price});
        }

        public static final Creator<OrderValue> CREATOR = new Creator<OrderValue>() {
            @Override
            public OrderValue createFromParcel(Parcel source) {
                // Expects the seven entries written above; a shorter array throws
                // ArrayIndexOutOfBoundsException at the first missing index.
                String[] fields = source.createStringArray();
                // Uses the implicit no-arg constructor, then sets the private fields directly,
                // which code inside the nested class may do.
                OrderValue value = new OrderValue();
                value.rid = fields[0];
                value.catalogcode = fields[1];
                value.servicename = fields[2];
                value.patientname = fields[3];
                value.orderdate = fields[4];
                value.orderstatus = fields[5];
                // Adding a field means extending both this list and the array in writeToParcel at
                // the same index.
                value.price = fields[6];
                return value;
            }

            @Override
            public OrderValue[] newArray(int size) {
                return new OrderValue[size];
            }
        };
    }

    public List<OrderValue> getData() {
        return data;
    }
}
