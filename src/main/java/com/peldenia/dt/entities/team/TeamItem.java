/*
 * Holds one team entry and is Serializable. It carries the team's id, name, hospital, department,
 * headcount, type code, doctor name, prices, creator flag, description and background. It also
 * carries custom chat fields: last message, last time and timestamp, unread count and time left.
 * Most accessors pass values through. getPrice turns decimal text into a whole number, getTeamType
 * parses type with 1 as a fallback, and getTeamTypeName maps that int to a label. The
 * MODIFY_TEAM_* constants are int codes that the static getters also return.
 */
package com.peldenia.dt.entities.team;

import java.io.Serializable;

public class TeamItem implements Serializable {

    /**
     * A fixed version id, so serialized instances stay readable after compatible class changes.
     * Changing it makes forms serialized earlier fail to load.
     */
    private static final long serialVersionUID = 4577771361854448434L;
    /**
     * Distinct int codes from 1 to 5, one for each editable team attribute. This class only
     * returns them through static getters, so callers must agree on the values.
     */
    public static final int MODIFY_TEAM_NAME=1;
    public static final int MODIFY_TEAM_DES=2;
    public static final int MODIFY_TEAM_AVATAR=3;
    public static final int MODIFY_TEAM_BACKGROUND=4;
    public static final int MODIFY_TEAM_PRICE=5;

    /**
     * type : 6
     * deptname :
     * doctornum : 1
     * price : 80
     * minprice : 80
     * maxprice : 80
     * iscreator : 1
     */

    // 固定
    public String rid;
    // 团队昵称
    public String teamname;

    // 医院
    public String hospname;
    // 科室
    public String deptname;
    // 总人数
    public String doctornum;

    // 团队类型   1：随访团队,2:健康咨询团队，3：朋友圈，4：用于向患者提供会诊服务 6 体检团队
    public String type;
    // 医生姓名
    public String pname;
    /**
     * This field is public, so a direct read gets the raw text such as 80.00, while getPrice
     * returns a truncated whole number. toString shows the raw value.
     */
    public String price;
    // 最低收费价格
    public String minprice;
    // 最高
    public String maxprice;
    // 0 不是 1 是
    public String iscreator;
    // 团队简洁
    public String desc;

    public String background;

    // 自定义字段
    // 最后更新时间
    private String lastChatTime;
    // 如是付费团队，剩余天数
    private String serviceTimeLeft;
    // 最后一条聊天信息
    private String lastChatInfo;
    // 未读消息数量
    private int unreadNumber;
    // 最后一条聊天时间戳
    private long lastChatTimestamp;

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getDoctornum() {
        return doctornum;
    }

    public void setDoctornum(String doctornum) {
        this.doctornum = doctornum;
    }

    /**
     * Parses price as a double and keeps the integer part, truncating toward zero: 80.9 gives 80
     * and -3.7 gives -3, while huge values saturate at 2147483647. On text that does not parse,
     * the stack trace is printed and the raw string is returned unchanged. A null price throws
     * inside parseDouble, is caught the same way, and null is returned.
     */
    public String getPrice() {
        String mPrice = price;
        try {
            Double p = Double.parseDouble(price);
            mPrice = p.intValue() + "";
        }catch (Exception e){
            e.printStackTrace();
        }

        return mPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMinprice() {
        return minprice;
    }

    public void setMinprice(String minprice) {
        this.minprice = minprice;
    }

    public String getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(String maxprice) {
        this.maxprice = maxprice;
    }

    public String getIscreator() {
        return iscreator;
    }

    public void setIscreator(String iscreator) {
        this.iscreator = iscreator;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * The static getters only return the constants above and add no behaviour.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public static int getModifyTeamName() {
        return MODIFY_TEAM_NAME;
    }

    public static int getModifyTeamDes() {
        return MODIFY_TEAM_DES;
    }

    public static int getModifyTeamAvatar() {
        return MODIFY_TEAM_AVATAR;
    }

    public static int getModifyTeamBackground() {
        return MODIFY_TEAM_BACKGROUND;
    }

    public static int getModifyTeamPrice() {
        return MODIFY_TEAM_PRICE;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getServiceTimeLeft() {
        return serviceTimeLeft;
    }

    public void setServiceTimeLeft(String serviceTimeLeft) {
        this.serviceTimeLeft = serviceTimeLeft;
    }

    public String getLastChatInfo() {
        return lastChatInfo;
    }

    public void setLastChatInfo(String lastChatInfo) {
        this.lastChatInfo = lastChatInfo;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

    public long getLastChatTimestamp() {
        return lastChatTimestamp;
    }

    public void setLastChatTimestamp(long lastChatTimestamp) {
        this.lastChatTimestamp = lastChatTimestamp;
    }

    public String getType() {return type; }

    /**
     * Parses type with Integer.valueOf. If type is null or not a plain whole number, such as "6.0"
     * or " 2", the exception is printed and 1 is returned, so bad input reads as type 1.
     */
    public int getTeamType(){
        int intType = 1;
        try{
            intType  =Integer.valueOf(type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return intType;
    }
    /**
     * Maps the parsed type to a label. Only 2, 3 and 4 have their own labels. Every other value,
     * including 6 and the fallback for input that does not parse, gets the label for 1.
     */
    public String getTeamTypeName(){
        String typeName="";
        int intType = getTeamType();
//        1：随访团队,2:健康咨询团队，3：朋友圈，4：用于向患者提供会诊服务，6 体检团队
        switch (intType){
            // case 1 shares the default branch, so it and every unmatched code fall through here.
            case 1:
            default:
                typeName="随访团队";
                break;
            case 2:
                typeName="健康咨询团队";
                break;
            case 3:
                typeName="朋友圈";
                break;
            case 4:
                typeName="用于向患者提供会诊服务";
                break;

        }
        return typeName;
    }
    public void setType(String type) {this.type = type;}

    /**
     * Prints the raw price field rather than the truncated getPrice value, and leaves out the
     * static constants.
     */
    @Override
    public String toString() {
        return "TeamItem{" +
                "rid='" + rid + '\'' +
                ", teamname='" + teamname + '\'' +
                ", type='" + type + '\'' +
                ", hospname='" + hospname + '\'' +
                ", deptname='" + deptname + '\'' +
                ", doctornum='" + doctornum + '\'' +
                ", pname='" + pname + '\'' +
                ", price='" + price + '\'' +
                ", minprice='" + minprice + '\'' +
                ", maxprice='" + maxprice + '\'' +
                ", iscreator='" + iscreator + '\'' +
                ", desc='" + desc + '\'' +
                ", background='" + background + '\'' +
                ", lastChatTime='" + lastChatTime + '\'' +
                ", serviceTimeLeft='" + serviceTimeLeft + '\'' +
                ", lastChatInfo='" + lastChatInfo + '\'' +
                ", unreadNumber=" + unreadNumber +
                ", lastChatTimestamp=" + lastChatTimestamp +
                '}';
    }
}
