/*
 * Wraps a single LocationClient that is created in onCreate and shared by start, stop and
 * onDestroy. Its one listener forwards each result to the callback set through setCallback and
 * drops results while no callback is set.
 */
package com.obneren.jinjiadoctor.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obneren.jinjiadoctor.util.KLog;

/**
 * 百度定位服务（绑定使用）：通过 LocationBinder 取得服务，setCallback 设好回调后 start() 开始定位，
 * 定位结果（带省、市、区地址）交给回调；stop() 停止定位，解绑后服务销毁时也会停止。
 */
public class BaiduLocationService extends Service {

    /**
     * Every onBind returns this binder, so all bound clients reach the same service instance.
     */
    private final LocationBinder mBinder = new LocationBinder();
    private LocationClient mLocationClient;
    private LocationCallback mCallback;

    private final BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Logged before the callback check, so a result is logged even when no callback is
            // set.
            KLog.i("定位结果：" + location.getLocType());
            if (mCallback != null) {
                mCallback.call(location);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 只定位一次
        option.setScanSpan(0);
        // 需要省市区地址，用来匹配地区
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(mListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Stops the client and removes the listener before dropping the callback, so the destroyed
        // service no longer holds its client's callback.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(mListener);
        mCallback = null;
        super.onDestroy();
    }

    /**
     * Can be called at any time; with a null callback the listener discards results.
     */
    public void setCallback(LocationCallback callback) {
        mCallback = callback;
    }

    /**
     * 开始定位；已在定位时再要一次结果
     */
    public void start() {
        // A scan span of 0 gives one fix per request, so a client that is already started is asked
        // for another fix with requestLocation rather than started again.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * The listener stays registered, so start() can be called again later.
     */
    public void stop() {
        mLocationClient.stop();
    }

    public class LocationBinder extends Binder {
        public BaiduLocationService getService() {
            return BaiduLocationService.this;
        }
    }

    /**
     * Implemented by the binding side; receives each BDLocation as it is delivered, and the log
     * above records its getLocType code.
     */
    public interface LocationCallback {
        void call(BDLocation location);
    }
}
