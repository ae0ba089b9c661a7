/*
 * Mutable holder for one city name, set through the constructor and replaceable with setCity.
 */
package com.peldenia.dt.entities;

/**
 * 当前定位的城市
 */
public class CurrentCity {
    private String city;

    /**
     * city may be null; nothing checks it.
     */
    public CurrentCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
