/*
 * Holds a location as six strings set once in the constructor, running from country down to street
 * address. There are no setters. Because every parameter is a String, swapping two constructor
 * arguments still compiles but stores values in the wrong fields.
 */
package com.peldenia.dt.new_virus.bean;

/**
 * The place a test device is bound at, from the geocoder (LocationUtils) or the saved file.
 */
public class MyAddress {
    private String country;
    private String province;
    private String city;
    private String locality;
    private String address;
    private String countryCode;

    public MyAddress(String country, String province, String city, String locality, String address, String countryCode) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.locality = locality;
        this.address = address;
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getLocality() {
        return locality;
    }

    public String getAddress() {
        return address;
    }
}
