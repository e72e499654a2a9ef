/*
 * Lets the user top up an account by amount and payment method. The two container click handlers
 * keep at most one of the Alipay and WeChat icons selected and mirror the choice into mMap under
 * "payment"; next() validates the amount, adds it as "amount" and calls payAli or payWx. Each
 * sends mMap to the recharge endpoint and, on a server success, hands the returned order data to
 * the matching payment SDK off the main thread. An Alipay outcome is handled in payAli's
 * subscriber, while a WeChat payment closes the screen only through payResult.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.PayEvent;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.oo.alipay.PayResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RechargeActivity extends BaseActivity {

    @Bind(R.id.amount_input)
    EditText amount_input;
    @Bind(R.id.patient_pay_ali)
    ImageView mPatientPayAli;
    @Bind(R.id.patient_pay_ali_container)
    LinearLayout mPatientPayAliContainer;
    @Bind(R.id.patient_pay_wx)
    ImageView mPatientPayWx;
    @Bind(R.id.patient_pay_wx_container)
    LinearLayout mPatientPayWxContainer;
    /**
     * Request parameters for the recharge call; "payment" is added or removed by the method
     * toggles and "amount" is overwritten on each valid next().
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * payResult is an event-bus subscriber, and this override returning true opts the screen into
     * the base activity's event-bus handling that it depends on.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Delivered on the main thread; a successful PayEvent returns RESULT_OK with the original
     * intent and closes the screen, while a failed one leaves it open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent event) {
        if (event.isOk) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
    }

    @Override
    protected void initView() {
        // The keyboard is shown and the amount field focused 200 ms later, posted through the
        // field's queue.
        amount_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showSoftInput(getBaseContext());
                amount_input.requestFocus();
            }
        }, 200);
        mPatientPayAliContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected method clears it and drops "payment"; tapping the other one
                // selects it, deselects the first and replaces the value, so both icons are never
                // selected together.
                if (mPatientPayAli.isSelected()) {
                    mPatientPayAli.setSelected(false);
                    mMap.remove("payment");
                } else {
                    mPatientPayAli.setSelected(true);
                    mPatientPayWx.setSelected(false);
                    mMap.put("payment", "alipay");
                }
            }
        });
        mPatientPayWxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPatientPayWx.isSelected()) {
                    mPatientPayWx.setSelected(false);
                    mMap.remove("payment");
                } else {
                    mPatientPayAli.setSelected(false);
                    mPatientPayWx.setSelected(true);
                    mMap.put("payment", "wxpay");
                }
            }
        });
    }

    @OnClick(R.id.next)
    public void next() {
        amount_input.getText();
        if (TextUtils.isEmpty(amount_input.getText())) {
            App.showMsg("金额为空");
        } else {
            String amount = amount_input.getText().toString();
            try {
                double aDouble = Double.parseDouble(amount);
                // Zero, negative numbers and anything below 1e-8 are rejected, e.g. "0" or "-3";
                // an input like "5" passes and is formatted below as "5.00".
                if (aDouble < 1e-08) {
                    App.showMsg("请正确输入");
                } else {
                    // Locale.CHINA fixes the decimal separator as a dot whatever the device
                    // locale, so the server always gets a dot-separated two-decimal string.
                    amount = String.format(Locale.CHINA, "%.2f", aDouble);
                    mMap.put("amount", amount);

                    for (String key : mMap.keySet()) {
                        KLog.e(key + "  " + mMap.get(key));
                    }


                    // The amount is stored before the method is checked, so choosing no method
                    // still leaves "amount" in mMap for the next attempt.
                    if (TextUtils.equals(mMap.get("payment"), "alipay")) {
                        payAli();
                    } else if (TextUtils.equals(mMap.get("payment"), "wxpay")) {
                        payWx();
                    } else {
                        App.showMsg("请选择一种支付方式");
                    }
                }
            } catch (NumberFormatException e) {
                // Double.parseDouble throws for text that is not a number, such as "1.2.3", and
                // that is reported as a message.
                e.printStackTrace();
                App.showMsg("金额输入错误");
            }
        }
    }

    private void payAli() {
        // The map step runs on an io thread because PayTask.pay blocks until the Alipay flow
        // returns; the lifecycle binding unsubscribes when the screen's lifecycle ends.
        Api.getIntance().getService()
                .recharge(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        KLog.e(jsonObject);
                        // On a server success the order string in info is paid through the SDK and
                        // its raw result wrapped in a new object with code "200" and that result
                        // as info; any other reply passes through unchanged for BaseResult to
                        // handle.
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            JsonObject result = new JsonObject();
                            result.addProperty("code", "200");
                            result.addProperty("info", new PayTask(getThis()).pay(jsonObject.get("info").getAsString(), true));
                            return result;
                        } else {
                            return jsonObject;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        PayResult payResult = new PayResult(jsonObject.get("info").getAsString());
                        // Statuses "9000" and "8000" are both treated as a completed top-up and
                        // confirmed in a dialog whose button returns RESULT_OK; any other status
                        // shows the memo from the result.
                        if (TextUtils.equals(payResult.getResultStatus(), "9000") ||
                                TextUtils.equals(payResult.getResultStatus(), "8000")) {
                            new AlertDialog.Builder(getThis())
                                    .setMessage("充值成功！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(Activity.RESULT_OK, getIntent());
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            App.showMsg(payResult.getMemo());
                        }
                    }
                });
    }

    private void payWx() {
        Api.getIntance().getService()
                .recharge(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        // The server reply carries the fields of a WeChat PayReq, which are copied
                        // one to one before the request is sent to the WeChat app.
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            PayReq req = new PayReq();
                            req.appId = jsonObject.get("appid").getAsString();
                            req.partnerId = jsonObject.get("partnerid").getAsString();
                            req.prepayId = jsonObject.get("prepayid").getAsString();
                            req.nonceStr = jsonObject.get("noncestr").getAsString();
                            req.timeStamp = jsonObject.get("timestamp").getAsString();
                            req.sign = jsonObject.get("sign").getAsString();
                            req.packageValue = jsonObject.get("package").getAsString();
                            JsonObject result = new JsonObject();
                            result.addProperty("code", "200");
                            // sendReq reports whether the request was handed off, not whether
                            // payment succeeded; that boolean becomes info.
                            result.addProperty("info", App.getApp().getIWXAPI().sendReq(req));
                            return result;
                        } else {
                            return jsonObject;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // Only a failed hand-off is reported here; a completed WeChat payment is
                        // picked up by payResult instead.
                        if (!jsonObject.get("info").getAsBoolean()) {
                            App.showMsg("充值失败!");
                        }
                    }
                });
    }
}
