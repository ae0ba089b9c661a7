/*
 * Tree of departments that can travel in a Parcel: each node writes rid, name and its children
 * list, and reading rebuilds the children recursively through the same CREATOR. The selected flag
 * is not written, so an unparcelled copy starts with it false.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 医院科室：一级科室带下属科室
 */
public class Department implements Parcelable {
    private String rid;
    private String name;
    private List<Department> children;
    /**
     * Not part of the parcel; it lives only on this object instance.
     */
    private transient boolean selected;

    /**
     * Reads in the same order writeToParcel writes: rid, name, then children. Changing one order
     * without the other shifts every value.
     */
    protected Department(Parcel in) {
        rid = in.readString();
        name = in.readString();
        // A null list written by writeTypedList comes back as null, so children can be null after
        // a round trip.
        children = in.createTypedArrayList(CREATOR);
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public List<Department> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(name);
        // Each child writes itself the same way, so the whole subtree is copied.
        dest.writeTypedList(children);
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
