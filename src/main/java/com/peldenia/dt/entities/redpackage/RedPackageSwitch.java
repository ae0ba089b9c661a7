/*
 * Holds three strings for a red-packet activity: an intro address, a background image and a
 * display flag. Each has a plain getter and setter.
 */
package com.peldenia.dt.entities.redpackage;

public class RedPackageSwitch {

    /**
     * display : 1
     */

    private String activityIntroUrl;
    private String backgroundImg;
    private String display;

    public String getActivityIntroUrl() {
        return activityIntroUrl;
    }

    public void setActivityIntroUrl(String activityIntroUrl) {
        this.activityIntroUrl = activityIntroUrl;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    /**
     * display stays a string, with 1 as the sample value, and nothing here converts or checks it.
     */
    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
