/*
 * Stand-in for the Baidu location SDK (package com.baidu.location).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.baidu.location;

/** How a {@link LocationClient} locates. */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** "gcj02", "bd09ll" or "bd09". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms: one fix per start(); otherwise a fix every span until stop(). */
    public void setScanSpan(int scanSpanMillis) {
        scanSpan = scanSpanMillis;
    }

    /** Whether fixes carry province, city, district and the address line. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
