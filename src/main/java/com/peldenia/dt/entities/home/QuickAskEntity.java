/*
 * Carries one quick-ask record: ids, question text, patient details, price values, radioName and
 * radioLength strings, a list of photo strings, a label, a status and a shaked flag. It implements
 * Parcelable so Android can pass it between components. writeToParcel writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR is the entry
 * Android uses to rebuild instances and arrays. Apart from that pair, the methods are plain field
 * accessors.
 */
package com.peldenia.dt.entities.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuickAskEntity implements Parcelable {

    private String orderDetailId;
    private String serviceDetailId;
    private String serviceCatalogCode;


    private String expectDeptId;
    private String questionDesc;
    private String userId;
    private String patientId;
    private String time;
    private String patientName;
    private String patientAge;
    private String patientSex;
    private String userHead;
    private String price;
    private String priceStr;
    private String radioName;
    private String radioLength;
    private List<String> photoes;
    /**
     * Starts false. It travels through a Parcel as one byte, 1 for true and 0 for false.
     */
    private boolean shaked = false;
    private String activityIcon;
    private String label;
    private String status;


    /**
     * Used when fields are filled through setters afterwards. Every field stays null except
     * shaked, which is false.
     */
    public QuickAskEntity() {

    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Reads carry no field tags, so
     * the order here must match the write order exactly. Swapping two lines, or adding a field on
     * one side only, shifts every later value into the wrong field.
     */
    protected QuickAskEntity(Parcel in) {
        orderDetailId = in.readString();
        serviceDetailId = in.readString();
        serviceCatalogCode = in.readString();
        expectDeptId = in.readString();
        questionDesc = in.readString();
        userId = in.readString();
        patientId = in.readString();
        time = in.readString();
        patientName = in.readString();
        patientAge = in.readString();
        patientSex = in.readString();
        userHead = in.readString();
        price = in.readString();
        priceStr = in.readString();
        radioName = in.readString();
        radioLength = in.readString();
        // Reads the list that writeStringList wrote; a null list written on the other side comes
        // back as null, not as an empty list.
        photoes = in.createStringArrayList();
        // Any nonzero byte counts as true; writeToParcel only ever writes 1 or 0.
        shaked = in.readByte() != 0;
        activityIcon = in.readString();
        label = in.readString();
        status = in.readString();
    }

    public boolean isShaked() {
        return shaked;
    }

    public void setShaked(boolean shaked) {
        this.shaked = shaked;
    }

    public String getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(String orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public String getServiceDetailId() {
        return serviceDetailId;
    }

    public void setServiceDetailId(String serviceDetailId) {
        this.serviceDetailId = serviceDetailId;
    }

    public String getServiceCatalogCode() {
        return serviceCatalogCode;
    }

    public void setServiceCatalogCode(String serviceCatalogCode) {
        this.serviceCatalogCode = serviceCatalogCode;
    }

    public String getExpectDeptId() {
        return expectDeptId;
    }

    public void setExpectDeptId(String expectDeptId) {
        this.expectDeptId = expectDeptId;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public void setQuestionDesc(String questionDesc) {
        this.questionDesc = questionDesc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getRadioLength() {
        return radioLength;
    }

    public void setRadioLength(String radioLength) {
        this.radioLength = radioLength;
    }

    public List<String> getPhotoes() {
        return photoes;
    }

    public void setPhotoes(List<String> photoes) {
        this.photoes = photoes;
    }

    public String getActivityIcon() {
        return activityIcon;
    }

    public void setActivityIcon(String activityIcon) {
        this.activityIcon = activityIcon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderDetailId);
        dest.writeString(serviceDetailId);
        dest.writeString(serviceCatalogCode);
        dest.writeString(expectDeptId);
        dest.writeString(questionDesc);
        dest.writeString(userId);
        dest.writeString(patientId);
        dest.writeString(time);
        dest.writeString(patientName);
        dest.writeString(patientAge);
        dest.writeString(patientSex);
        dest.writeString(userHead);
        dest.writeString(price);
        dest.writeString(priceStr);
        dest.writeString(radioName);
        dest.writeString(radioLength);
        dest.writeStringList(photoes);
        dest.writeByte((byte) (shaked ? 1 : 0));
        dest.writeString(activityIcon);
        dest.writeString(label);
        dest.writeString(status);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so its name
     * and modifiers must stay as they are. createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<QuickAskEntity> CREATOR = new Creator<QuickAskEntity>() {
        @Override
        public QuickAskEntity createFromParcel(Parcel in) {
            return new QuickAskEntity(in);
        }

        @Override
        public QuickAskEntity[] newArray(int size) {
            return new QuickAskEntity[size];
        }
    };
}
