/*
 * Object handed to a WebView's JavaScript. Each @JavascriptInterface method logs its data and
 * posts a JsEvent that names the method and carries the hash code given at construction, so
 * subscribers can compare that code with their own. Posting goes through the default EventBus, so
 * each subscriber's thread mode decides where handling runs.
 */
package com.obneren.jinjiadoctor.data.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.obneren.jinjiadoctor.data.event.JsEvent;
import com.obneren.jinjiadoctor.util.KLog;

import org.greenrobot.eventbus.EventBus;

public class SelfdiagnosisJSBridge {

    private Context mContext;

    private int hashCode;


    public SelfdiagnosisJSBridge(Context mContext, int hashCode) {
        this.mContext = mContext;
        this.hashCode = hashCode;
    }

    @JavascriptInterface
    public void startMedicineActivity(String data) {
        KLog.e("hashcode=" + hashCode + " ," +data);
        EventBus.getDefault().post(new JsEvent(hashCode, "startMedicineActivity", data));
    }

    @JavascriptInterface
    public void startConstitutionActivity(String data) {
        KLog.e("hashcode=" + hashCode + " ," +data);
        EventBus.getDefault().post(new JsEvent(hashCode, "startConstitutionActivity", data));
    }
}
