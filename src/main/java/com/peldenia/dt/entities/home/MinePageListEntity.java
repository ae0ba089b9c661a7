/*
 * Describes one row of a list: an integer id, an integer logo id, a display name, a flag for entry
 * without login, an optional click URL and an ItemType. The type starts as normal, and only the
 * six-argument constructor or setType changes it. Every other value comes from the constructors
 * and can be replaced later through setters.
 */
package com.peldenia.dt.entities.home;

public class MinePageListEntity {

    /**
     * Kinds a row can take. The constants are lowercase, so any text matched through valueOf must
     * be lowercase too.
     */
    public enum ItemType {
        share,
        encourage,
        normal,
        service,
        wallet;
    }

    private ItemType type = ItemType.normal;
    private int itemId;
    private int itemLogoId;
    private String itemName;
    private boolean noLoginEnter;
    private String clickUrl;

    //没有clickUrl可以传null
    public MinePageListEntity(int itemId, int itemLogoId, String itemName, boolean noLoginEnter, String clickUrl) {
        this.itemId = itemId;
        this.itemLogoId = itemLogoId;
        this.itemName = itemName;
        this.noLoginEnter = noLoginEnter;
        this.clickUrl = clickUrl;

    }

    /**
     * Same as the five-argument form, but it also sets the row type instead of keeping the normal
     * default.
     */
    public MinePageListEntity(int itemId, int itemLogoId, String itemName, boolean noLoginEnter, String clickUrl, ItemType type) {
        this.itemId = itemId;
        this.itemLogoId = itemLogoId;
        this.itemName = itemName;
        this.noLoginEnter = noLoginEnter;
        this.clickUrl = clickUrl;
        this.type = type;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public int getItemLogoId() {
        return itemLogoId;
    }

    public void setItemLogoId(int itemLogoId) {
        this.itemLogoId = itemLogoId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isNoLoginEnter() {
        return noLoginEnter;
    }

    public void setNoLoginEnter(boolean noLoginEnter) {
        this.noLoginEnter = noLoginEnter;
    }
}
