package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result, which no registry serves: the city found, or null.
 */
public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
