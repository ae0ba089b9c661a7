/*
 * One message-list row: patient name and photo, prompt, date, label, status, unread count and url.
 * It has only getters, so its fields are filled by whatever deserializes it.
 */
package com.norrivia.consultation.dt.entities;

/**
 * 会诊消息列表的一行：患者、提示、时间、状态标签、未读数，点开的地址
 */
public class ConsultationMessageItem {
    private String patientname;
    private String headphoto;
    private String prompt;
    private String date;
    private String label;
    private int status;
    private int count;
    private String url;

    public String getPatientname() {
        return patientname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }
}
