/*
 * Stand-in for the Baidu location SDK (package com.baidu.location).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.baidu.location;

/** One location fix, or the reason there is none ({@link #getLocType()}). */
public class BDLocation {

    /** Fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made with the current conditions (no signal, no permission, ...). */
    public static final int TypeCriteriaException = 62;
    /** The network failed. */
    public static final int TypeNetWorkException = 63;
    /** Fix from the offline cache. */
    public static final int TypeOffLineLocation = 66;
    /** Fix from the network. */
    public static final int TypeNetWorkLocation = 161;
    /** The location server failed. */
    public static final int TypeServerError = 167;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String province;
    String city;
    String district;
    String addrStr;
    String time;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Address parts are filled only when the option asked for the address. */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getTime() {
        return time;
    }
}
