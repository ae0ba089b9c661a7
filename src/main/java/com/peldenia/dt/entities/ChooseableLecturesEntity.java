/*
 * Holds four string fields for a lecture label, plus two helpers that read stored strings as other
 * types: isdelete as a deletion flag and labelid as an integer id.
 */
package com.peldenia.dt.entities;

public class ChooseableLecturesEntity {

    private String isdelete;
    private String issubscribe;
    private String labelid;
    private String labelname;

    public String getIsdelete() {
        return isdelete;
    }

    /**
     * Any value other than "0" counts as deleted, so "1" and "" both return true; a null isdelete
     * throws NullPointerException here.
     */
    public boolean isDelete() {
        return !isdelete.equals("0");
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }

    public String getIssubscribe() {
        return issubscribe;
    }

    public void setIssubscribe(String issubscribe) {
        this.issubscribe = issubscribe;
    }

    public String getLabelid() {
        return labelid;
    }

    /**
     * Returns 0 when labelid is null or not an integer, for example "12a", after printing the
     * stack trace; "42" gives 42.
     */
    public int getLabelId(){
        int labelId =0;
        try{
            labelId =Integer.parseInt(labelid);
        }catch (Exception ep){ep.printStackTrace();}
        return labelId;
    }

    public void setLabelid(String labelid) {
        this.labelid = labelid;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }
}
