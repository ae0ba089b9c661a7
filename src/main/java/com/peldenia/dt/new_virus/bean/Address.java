/*
 * Holder for one location's country, ISO country code, province, city, district and adcode, all
 * set once through the constructor and exposed by no accessors.
 */
package com.peldenia.dt.new_virus.bean;

public class Address {
    private String country;
    private String country_code_iso;
    private String province;
    private String city;
    private String district;
    private String adcode;

    public Address(String country, String country_code_iso, String province, String city, String district, String adcode) {
        this.country = country;
        this.country_code_iso = country_code_iso;
        this.province = province;
        this.city = city;
        this.district = district;
        this.adcode = adcode;
    }
}
