/*
 * Complaint text with a list of image URLs.
 */
package com.norrivia.consulation.entities;

import java.util.ArrayList;

/**
 * 病情描述与其图片
 */
public class Complaint {
    private String chiefcomplaint;
    private ArrayList<String> urls;

    public String getChiefcomplaint() {
        return chiefcomplaint;
    }

    /**
     * A null field yields a fresh empty list that is not stored, so changes to it are lost.
     */
    public ArrayList<String> getUrls() {
        return urls == null ? new ArrayList<String>() : urls;
    }
}
