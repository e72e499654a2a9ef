/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Plays the Alipay cashier. No payment can be made on this device: an order is always answered
 * as cancelled by the user ("6001"), an empty order as failed ("4000"); never as paid.
 */
public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Pays the signed order string the server issued. Answers in Alipay's form
     * {@code resultStatus={..};memo={..};result={..}}. Call it off the main thread.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return answer("4000", "订单支付失败");
        }
        return answer("6001", "用户中途取消");
    }

    private static String answer(String resultStatus, String memo) {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }
}
