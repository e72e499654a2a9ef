/*
 * Stand-in for the Baidu location SDK (package com.baidu.location).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The location device. It is where the system properties {@code jinjiadoctor.location.province},
 * {@code .city}, {@code .district} (and {@code .lat}, {@code .lng}) say it is: a fix with these
 * is a network fix (161); with none of them set there is no fix (62, no address). Fixes go to
 * the listeners on the main thread: one after start(), or one per scan span until stop().
 */
public class LocationClient {

    private static final String PREFIX = "jinjiadoctor.location.";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private final List<BDLocationListener> mPlainListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            for (BDLocationListener listener : new ArrayList<>(mPlainListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        // 定位不需要上下文里的任何东西
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mPlainListeners.contains(listener)) {
            mPlainListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mPlainListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mReport);
    }

    /** Asks for one more fix while started. */
    public void requestLocation() {
        if (mStarted) {
            mHandler.removeCallbacks(mReport);
            mHandler.post(mReport);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Unlike the real SDK, which locates by satellites, Wi-Fi, cell towers and its server, this
     * stub reads the fix from system properties. It ignores the option's coordinate type, location
     * mode and GPS flag. For example, setting only lat, with no lng and no address part, gives a
     * 62 result with no fix.
     */
    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String province = setting("province");
        String city = setting("city");
        String district = setting("district");
        Double lat = number("lat");
        Double lng = number("lng");
        if (province == null && city == null && district == null && (lat == null || lng == null)) {
            location.locType = BDLocation.TypeCriteriaException;
            return location;
        }
        location.locType = BDLocation.TypeNetWorkLocation;
        // If an address part is set but lat or lng is missing, the fix is still type 161 and keeps
        // latitude and longitude at Double.MIN_VALUE.
        if (lat != null && lng != null) {
            location.latitude = lat;
            location.longitude = lng;
        }
        if (mOption.isNeedAddress) {
            location.province = province;
            location.city = city;
            location.district = district;
            StringBuilder addr = new StringBuilder("中国");
            for (String part : new String[]{province, city, district}) {
                if (part != null) {
                    addr.append(part);
                }
            }
            location.addrStr = addr.toString();
        }
        return location;
    }

    private static String setting(String name) {
        String value = System.getProperty(PREFIX + name);
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static Double number(String name) {
        String value = setting(name);
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
