/*
 * Holds eleven string values about a patient, an order and a service entry. Each value is set and
 * read only through its own setter and getter, with no defaults, checks or conversions. Nothing in
 * the class ties one field to another, so the fields may be set in any order or left null.
 * toString joins every field into one line of text.
 */
package com.peldenia.dt.entities;

public class ServiceDetail {

    private String patientname;
    private String patientid;
    private String status;
    private String patientphoto;
    private String orderno;
    private String servicedetailid;
    private String orderid;
    private String catalogcode;
    /**
     * patientage is a String like every other field here, so a caller that needs a number has to
     * parse it.
     */
    private String patientage;
    private String patientsex;
    private String agentid;

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPatientphoto(String patientphoto) {
        this.patientphoto = patientphoto;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setCatalogcode(String catalogcode) {
        this.catalogcode = catalogcode;
    }

    public void setPatientage(String patientage) {
        this.patientage = patientage;
    }

    public void setPatientsex(String patientsex) {
        this.patientsex = patientsex;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getPatientname() {
        return patientname;
    }

    public String getPatientid() {
        return patientid;
    }

    public String getStatus() {
        return status;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getCatalogcode() {
        return catalogcode;
    }

    public String getPatientage() {
        return patientage;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public String getAgentid() {
        return agentid;
    }

    /**
     * The text is built by plain concatenation, so a null field shows as the word null inside
     * quotes. For example, with only patientid set to 42, the output begins
     * ServiceDetail{patientname='null', patientid='42', and every remaining field also reads
     * 'null'. Fields appear in declaration order, and a field added to the class shows in the
     * output only if it is also added here.
     */
    @Override
    public String toString() {
        return "ServiceDetail{" +
                "patientname='" + patientname + '\'' +
                ", patientid='" + patientid + '\'' +
                ", status='" + status + '\'' +
                ", patientphoto='" + patientphoto + '\'' +
                ", orderno='" + orderno + '\'' +
                ", servicedetailid='" + servicedetailid + '\'' +
                ", orderid='" + orderid + '\'' +
                ", catalogcode='" + catalogcode + '\'' +
                ", patientage='" + patientage + '\'' +
                ", patientsex='" + patientsex + '\'' +
                ", agentid='" + agentid + '\'' +
                '}';
    }
}
