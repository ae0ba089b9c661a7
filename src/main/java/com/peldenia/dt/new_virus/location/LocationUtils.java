/*
 * Lazily created singleton that starts location tracking as soon as it is built. The constructor
 * picks a provider (GPS first, then network), reads the last known fix and registers a listener
 * for updates. Every fix, whether last-known or from the listener, goes through showLocation to
 * getAddress. There it is reverse-geocoded into a MyAddress, saved through FileUtils and posted on
 * the default EventBus. Calling removeLocationUpdatesListener unregisters the listener and clears
 * the singleton, so the next getInstance builds a new instance and repeats the whole setup.
 */
package com.peldenia.dt.new_virus.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.peldenia.dt.new_virus.bean.MyAddress;
import com.peldenia.dt.new_virus.utils.FileUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 位置管理工具类：使用单例模式
 */

public class LocationUtils {
    /**
     * Kept for the lifetime of the singleton; used for the system service, the Geocoder, file
     * writes and starting the settings screen.
     */
    private Context mContext;
    private LocationManager locationManager;
    /**
     * Last known fix from the chosen provider; stays null if there is none or permission is
     * denied.
     */
    Location location1;

    private LocationUtils(Context mContext){
        this.mContext = mContext;
        getLocation();
    }

    /**
     * volatile so that the unsynchronised first check in getInstance sees a fully constructed
     * instance.
     */
    private  static volatile LocationUtils uniqueInstance = null;
    /**
     * The context argument is used only when the instance is first created; later calls ignore it.
     * The first caller also runs all of getLocation inside the lock.
     */
    public static LocationUtils getInstance(Context mContext){
        if (uniqueInstance == null){
            //线程安全处理
            synchronized (LocationUtils.class){
                if (uniqueInstance == null)
                {
                    uniqueInstance = new LocationUtils(mContext);
                }
            }
        }
        return uniqueInstance;
    }
    private void getLocation() {
        //获取地理位置管理器
         locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // Provider order matters: with both GPS and network enabled, GPS is chosen.
        String locationProvider = null;

        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            System.out.println("=====定位GPS_PROVIDER=====");
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            System.out.println("=====定位NETWORK_PROVIDER=====");
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With no enabled provider, the method returns before any listener is registered; only
            // the settings screen is opened.
            System.out.println("=====定位NO_PROVIDER=====");
            Toast toast = Toast.makeText(mContext, "No location provider to use", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
            Intent intent1 = new Intent();
            intent1.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent1);
            return;
        }
        try {
            // A missing location permission throws SecurityException here; location1 then stays
            // null and the network fallback below runs.
            location1 = locationManager.getLastKnownLocation(locationProvider);
        }catch (SecurityException e){
            Log.e("获取异常22",e.getMessage());
        }

        //获取Location
        if (location1 != null) {
            //不为空,显示地理位置经纬度
            System.out.println("==定位显示当前设备的位置信息==");
            showLocation(location1);
        } else {
            System.out.println("==定位Google服务被墙的解决办法==");
            // Fallback that registers on the network provider and tries its last known fix.
            getLngAndLatWithNetwork();
        }
        try {
            // Updates arrive at most every 5000 ms and only after a move of at least 10 m.
            locationManager.requestLocationUpdates(locationProvider, 5000, 10, locationListener);
        }catch (SecurityException e){
            Log.e("获取异常11",e.getMessage());
        }
    }

    //位置监听
    private LocationListener locationListener = new LocationListener() {

        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            // Each update re-runs geocoding, rewrites the saved address and posts a new event.
            VdsAgent.onLocationChanged(this, location);
            System.out.println("==onLocationChanged==");
            Log.e("定位44", location.getLatitude()+"看看");
            showLocation(location);
        }

        /**
         * GPS状态发生变化时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("定位11", provider+"看看");
        }

        /**
         * 手机开启GPS时触发
         */
        @Override
        public void onProviderEnabled(String provider) {
            Log.e("定位22", provider+"看看");
        }

        /***
         * 手机关闭GPS时触发
         */
        @Override
        public void onProviderDisabled(String provider) {
            Log.e("定位33", provider+"看看");
        }
    };

    /**
     * 将Location位置信息转换为地理位置
     *
     * @param location Location
     */
    private void showLocation(Location location) {
        // Needed because getLastKnownLocation can return null on the network fallback path.
        if (location != null)
        {
            double dLatitude = location.getLatitude();
            double dLongitude = location.getLongitude();
            getAddress(dLatitude, dLongitude);
            Log.e("定位", "经度" + dLatitude + "  纬度" + dLongitude);
        }
    }

    //获取地址信息:城市、街道等信息
    public void getAddress(double latitude, double longitude) {
        // Asks for at most one result; getFromLocation is synchronous and may throw IOException.
        Geocoder gc = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
            // A null or empty result only logs; nothing is saved or posted.
            if(locationList!=null&&locationList.size()>0){
                Address address = locationList.get(0);//得到Address实例
                String countryName = address.getCountryName();//得到国家名称
                String countryCode = address.getCountryCode();//得到国家代码
                String adminArea = address.getAdminArea();//城市
                String locality = address.getLocality();//城区
                String qu = address.getSubLocality();//区，省区
                String subAdminArea = address.getSubAdminArea();//县城或中国省
                String featureName = address.getFeatureName();//街道
                // Constructor order is country name, admin area, locality, sub-locality, feature
                // name, country code; subAdminArea is not stored.
                MyAddress myAddress=new MyAddress(address.getCountryName(),address.getAdminArea(),address.getLocality(),address.getSubLocality(),address.getFeatureName(),address.getCountryCode());
                // The address is saved under "MyAddress" first, then the same object is posted to
                // MyAddress subscribers.
                FileUtils.writeFileDataAll(mContext,"MyAddress",myAddress);
                EventBus.getDefault().post(myAddress);
                // Walks address lines from index 0 until getAddressLine returns null, i.e. past
                // the last line.
                for (int i = 0; address.getAddressLine(i) != null; i++) {
                    String addressLine = address.getAddressLine(i);
                    System.out.println("addressLine=====" + addressLine);
                }

                String currentPosition = "latitude is " + latitude + "\n" + "longitude is "
                        + longitude + "\ncountryName is "+countryName+"\ncountryCode is "+countryCode+"\nadminArea is "+adminArea+"\n"
                        +"locality is "+locality+"\nqu is "+qu+"\n"+
                        "subAdminArea is "+subAdminArea+"\nfeatureName is "+featureName;
                Log.e("定位结果", currentPosition+"看看");
            }else {
                Log.e("定位结果333","看看");
            }

        } catch (IOException e) {
            // A geocoding failure is only logged; no address is saved or posted for this fix.
            e.printStackTrace();
            Log.e("定位结果222", e+"");
        }
    }

    /**
     * Does nothing if getLocation never ran far enough to set locationManager. Otherwise it clears
     * the singleton and removes every update registered with this listener object.
     */
    public  void removeLocationUpdatesListener() {
        if (locationManager != null)
        {
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 网络获取经度与维度
     */
    private void getLngAndLatWithNetwork() {

        // Local variable shadowing the field; it fetches the same system service.
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10,
                    locationListener);
            Log.e("定位55", "看看");
        }catch (SecurityException e){
            Log.e("获取异常33",e.getMessage());
        }
        Location location = null;
        try {
            Log.e("定位66", "看看");
            // May return null when the network provider has no cached fix; showLocation ignores
            // null.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);//basestation
            showLocation(location);
        }catch (SecurityException e){
            Log.e("获取异常44",e.getMessage());
        }
        Log.e("这里","hh");
    }
}
