/*
 * List item for the library's multi-type adapter. getItemType returns the int type fixed at
 * construction, and the adapter uses it to tell rows apart.
 */
package com.peldenia.dt.entities.doctorcircle;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class BaseDoctorCircleEntity implements MultiItemEntity {

    /**
     * The constants run from 0x500 to 0x506. TYPE_NONE is the type the no-argument constructor
     * uses.
     */
    public static final int TYPE_NONE = 0x500;
    public static final int TYPE_HEAD = 0x501;
    public static final int TYPE_FRIENDS = 0x502;//好友圈标题
    public static final int TYPE_MY_CIRCLE = 0x503;//我的圈子标签
    public static final int TYPE_HOT_CIRCLE = 0x504;//公共圈子列表item
    public static final int TYPE_LIST = 0x505;
    public static final int TYPE_NODATA = 0x506;

    public BaseDoctorCircleEntity() {
        this.type = TYPE_NONE;
    }

    public BaseDoctorCircleEntity(int type) {
        this.type = type;
    }

    public BaseDoctorCircleEntity(int type, boolean hasData) {
        this.type = type;
        this.hasData = hasData;
    }

    /**
     * Stays true unless the two-argument constructor or setHasData changes it.
     */
    private boolean hasData = true;//有数据为true 默认true
    /**
     * No setter exists, so the item type cannot change after construction.
     */
    private int type;
    /**
     * Raw List with no element type, so readers must cast its elements. It stays null until
     * setList is called.
     */
    private List list;

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
