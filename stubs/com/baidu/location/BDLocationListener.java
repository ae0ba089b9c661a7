package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener, which no registry serves.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
