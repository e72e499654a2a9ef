/*
 * Screen that loads one medicine order, named by the "order_sn" intent extra, and shows its header
 * fields, prices and two drug lists. It lets the user cancel the order or pay it by balance,
 * WeChat or Alipay. Each server call runs on an io thread, is tied to the activity lifecycle, and
 * delivers its result on the main thread. Cancelling and a successful Alipay payment only post a
 * PayEvent, and payResult decides from that event whether to show a success dialog or close the
 * screen. The balance path shows its own success dialog and posts no event.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.data.event.PayEvent;
import com.obneren.jinjiadoctor.ui.dialog.OrderDialog;
import com.obneren.jinjiadoctor.ui.dialog.PayPasswordDialog;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticCpmedicineAdapter;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticMaterialAdapter;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.ArchiveDialog;
import com.obneren.jinjiadoctor.ui.user.PayPasswordActivty;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.oo.alipay.PayResult;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.GridDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderInfoFirstActivity extends BaseActivity {

    /**
     * Switches between the content view (state 0) and the error view (state 1), and every other
     * view on the screen is looked up through it. It must be bound before initView runs.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;


    /**
     * Assigned in initView. The two adapters are created anew on each successful load and then
     * read by checkState.
     */
    RecyclerView medicine_recycler;
    RecyclerView cpmedicine_recycler;
    TextView recipe_count;
    TextView cpmedicine_count;
    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Receives PayEvents posted by the cancel and Alipay paths. For example, a successful payment
     * (isOk true) while this screen is in front shows the success dialog and leaves the screen
     * open. A cancel event (isOk false), or a success that arrives while the screen is in the
     * background, finishes the screen with RESULT_OK and the original intent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(final PayEvent e) {
        if (e.isOk) {
            if (App.isForeground(getBaseContext(), OrderInfoFirstActivity.class.getName())) {
                ArchiveDialog.newInstance("支付成功").show(getSupportFragmentManager(),
                        "ArchiveDialog");
            }else {
                setResult(RESULT_OK,getIntent());
                finish();
            }
        } else {
            setResult(RESULT_OK,getIntent());
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info_first);
    }

    @Override
    protected void initView() {
        // Looks up both count labels and both lists inside the state layout, so the content view
        // must already be part of mStateLayout.
        recipe_count = (TextView) mStateLayout.getView(R.id.recipe_count);
        cpmedicine_count = (TextView) mStateLayout.getView(R.id.cpmedicine_count);
        medicine_recycler = (RecyclerView) mStateLayout.getView(R.id.medicine_recycler);
        medicine_recycler.setNestedScrollingEnabled(false);
        // Both lists use a two-column grid with a 1dp divider, and nested scrolling is turned off
        // so they scroll along with their parent.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1),
                0xfff5f5f5));
        cpmedicine_recycler = (RecyclerView) mStateLayout.getView(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1),
                0xfff5f5f5));
        // Runs last because onSuccess fills the recyclers configured above.
        refresh();
    }

    private void refresh() {
        // Loads the order by the intent's order_sn. An error switches to the error view, and
        // success fills the content view and wires the cancel and pay buttons.
        Api.getIntance().getService()
                .getMedicineOrderInfo(getIntent().getStringExtra("order_sn"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // state 1: error view
                        mStateLayout.switchWithAnimation(1);
                    }

                    // Reads each key with get(...).getAsString/getAsDouble, so the reply must
                    // contain all of them with non-null values. Express text example: express "SF"
                    // and express_no "123" give "SF:123", while an empty express drops the colon
                    // and shows only the number.
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // state 0: content view
                        mStateLayout.switchWithAnimation(0);
                        ((TextView) mStateLayout.getView(R.id.order_sn)).setText(String.format(Locale.CHINA,
                                "订单号:%s",o.get("order_sn").getAsString()
                        ));
                        ((TextView) mStateLayout.getView(R.id.status)).setText(String.format(Locale.CHINA,
                                "%s",o.get("status").getAsString()
                        ));
                        ((TextView) mStateLayout.getView(R.id.express)).setText(String.format(Locale.CHINA,
                                "%s%s%s",UIUtils.showTextWithoutNull(o.get("express").getAsString(),""),
                                TextUtils.isEmpty(o.get("express").getAsString())?"":":"
                                ,UIUtils.showTextWithoutNull(o.get("express_no").getAsString(),"")
                        ));
                        ((TextView) mStateLayout.getView(R.id.name_mobile_address)).setText(String.format(
                                Locale.CHINA,
                                "%s\n%s\n%s",o.get("name").getAsString(),o.get("mobile").getAsString(),o.get("address").getAsString()
                                ));
                        // The server sends the count as a string, so "0" hides the label. For
                        // example, "3" is shown as "3帖".
                        if (TextUtils.equals("0",o.get("material_num").getAsString())){
                            mStateLayout.getView(R.id.material_num).setVisibility(View.GONE);
                        }else {
                            ((TextView) mStateLayout.getView(R.id.material_num)).setText(String.format(
                                    Locale.CHINA,"%s帖",o.get("material_num").getAsString()
                            ));
                        }
                        // The icon is selected only when is_decoction is exactly "1", the same
                        // test that shows the decoction price row below.
                        mStateLayout.getView(R.id.decoction_icon).setSelected(TextUtils.equals("1",
                                o.get("is_decoction").getAsString()));
                        ((TextView) mStateLayout.getView(R.id.prescription_price)).setText(String.format(
                                Locale.CHINA, "%.2f元", o.get("prescription_price").getAsDouble()));
                        ((TextView) mStateLayout.getView(R.id.postage_price)).setText(String.format(
                                Locale.CHINA, "%.2f元", o.get("postage_price").getAsDouble()));
                        ((TextView) mStateLayout.getView(R.id.total_price)).setText(String.format(
                                Locale.CHINA, "%.2f元", o.get("total_price").getAsDouble()));
                        // Example of the decoction row: material_num "3" and decoction_price 5
                        // give "3 x 5.00元". Prices above use two decimals, so 12.5 shows as
                        // "12.50元".
                        if (TextUtils.equals("1",o.get("is_decoction").getAsString())){
                            mStateLayout.getView(R.id.decoction_container).setVisibility(View.VISIBLE);
                            ((TextView) mStateLayout.getView(R.id.decoction_price)).setText(String.format(
                                    Locale.CHINA,"%s x %.2f元",o.get("material_num").getAsString(),o.get(
                                            "decoction_price").getAsDouble()
                            ));
                        }else {
                            mStateLayout.getView(R.id.decoction_container).setVisibility(View.GONE);
                        }
                        // Builds dataList from "materials" and dataList2 from "cpmedicines". Both
                        // arrays must be present, and an empty array gives an empty list, which
                        // checkState then hides.
                        ArrayList<LocalMedicineBeen> dataList=new ArrayList<>();
                        ArrayList<LocalMedicineBeen> dataList2=new ArrayList<>();
                        JsonArray materials = o.get("materials").getAsJsonArray();
                        JsonArray cpmedicines = o.get("cpmedicines").getAsJsonArray();
                        if (materials.size()!=0){
                            for(int i=0,j=materials.size();i<j;i++){
                                LocalMedicineBeen subMedicineBeen=new LocalMedicineBeen();
                                dataList.add(subMedicineBeen);
                                JsonObject subObject = materials.get(i).getAsJsonObject();
                                subMedicineBeen.material_id=subObject.get("material_id").getAsString();
                                subMedicineBeen.name=subObject.get("name").getAsString();
                                subMedicineBeen.dosage=subObject.get("dosage").getAsString();
                            }
                        }
                        if (cpmedicines.size()!=0){
                            // Items from cpmedicines carry medicine_id rather than material_id,
                            // and their "num" field is stored in dosage, so the same bean class
                            // serves both adapters.
                            for(int i=0,j=cpmedicines.size();i<j;i++){
                                LocalMedicineBeen subMedicineBeen=new LocalMedicineBeen();
                                dataList2.add(subMedicineBeen);
                                JsonObject subObject = cpmedicines.get(i).getAsJsonObject();
                                subMedicineBeen.medicine_id=subObject.get("medicine_id").getAsString();
                                subMedicineBeen.name=subObject.get("name").getAsString();
                                subMedicineBeen.dosage=subObject.get("num").getAsString();
                            }
                        }

                        // The lists are replaced rather than merged, so a second load shows only
                        // the latest reply.
                        mAdapter = new StaticMaterialAdapter(dataList);
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);

                        medicine_recycler.setAdapter(mAdapter);
                        cpmedicine_recycler.setAdapter(mAdapter2);
                        // Must come after both adapters are assigned, because checkState reads
                        // their lists.
                        checkState();
                        // Cancelling asks for confirmation first and uses the order_sn from the
                        // reply. On success it posts a PayEvent with isOk false, which makes
                        // payResult finish the screen with RESULT_OK.
                        mStateLayout.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(getThis())
                                        .setMessage("是否要取消订单?")
                                        .setNegativeButton("不取消", null)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Api.getIntance().getService()
                                                        .cancellMedicineOrder(
                                                                o.get("order_sn").getAsString()
                                                        )
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .compose(getThis().<JsonObject>bindToLifecycle())
                                                        .subscribe(new BaseResult() {
                                                            @Override
                                                            protected void onSuccess(JsonObject s) {
                                                                EventBus.getDefault().post(new PayEvent("已取消订单",false));
                                                            }
                                                        });
                                            }
                                        })
                                        .show();
                            }
                        });
                        // The order dialog reports the chosen method. Only "balance", "wxpay" and
                        // "alipay" start a payment, and any other value does nothing. Each payment
                        // uses the intent's order_sn and the reply's total_price as a string.
                        mStateLayout.getView(R.id.pay).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderDialog orderDialog = OrderDialog.newInstance();
                                orderDialog.setListener(new OrderDialog.OrderListener() {
                                    @Override
                                    public void orderType(String type) {
                                        if (TextUtils.equals("balance", type)) {
                                            payBalance(getIntent().getStringExtra("order_sn")
                                                    , o.get("total_price").getAsString());
                                        } else if (TextUtils.equals("wxpay", type)) {
                                            payWx(getIntent().getStringExtra("order_sn")
                                                    , o.get("total_price").getAsString());
                                        } else if (TextUtils.equals("alipay", type)) {
                                            payAli(getIntent().getStringExtra("order_sn")
                                                    , o.get("total_price").getAsString());
                                        }
                                    }
                                });
                                orderDialog.show(getSupportFragmentManager(), "order");
                            }
                        });
                    }
                });
    }

    /**
     * Hides a list and its label when its adapter holds no items. For example, five materials show
     * "汤方(5味药)". The cpmedicine label is only shown or hidden here, and its text is not set.
     */
    private void checkState() {
        if (mAdapter.getDataList().isEmpty()) {
            recipe_count.setVisibility(View.GONE);
            medicine_recycler.setVisibility(View.GONE);
        } else {
            recipe_count.setText("汤方(" + mAdapter.getDataList()
                    .size() + "味药)");
            recipe_count.setVisibility(View.VISIBLE);
            medicine_recycler.setVisibility(View.VISIBLE);
        }
        if (mAdapter2.getDataList().isEmpty()) {
            cpmedicine_count.setVisibility(View.GONE);
            cpmedicine_recycler.setVisibility(View.GONE);
        } else {
            cpmedicine_count.setVisibility(View.VISIBLE);
            cpmedicine_recycler.setVisibility(View.VISIBLE);
        }
    }


    /**
     * First asks the server whether a pay password exists. When status is 0, the user is offered a
     * way to open PayPasswordActivty, and no payment is made. Otherwise the password dialog
     * collects the password.
     */
    private void payBalance(final String order_sn, final String total_price) {
        Api.getIntance().getService()
                .judgePayPassword()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // status 0: no pay password set yet
                        if (o.get("status").getAsInt() == 0) {
                            new AlertDialog.Builder(getThis())
                                    .setMessage("您还尚未设置支付密码，是否立即设置?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(getBaseContext(),
                                                    PayPasswordActivty.class));
                                        }
                                    })
                                    .show();
                        } else {
                            // Kept final so the innermost success callback can dismiss the dialog.
                            // The dialog stays open unless the payment call succeeds.
                            final PayPasswordDialog passwordDialog = new PayPasswordDialog();
                            passwordDialog.setListener(new PayPasswordDialog.PayPasswordSuccessListener() {
                                @Override
                                public void success(String content) {
                                    // Two steps in sequence: verify the entered password against
                                    // total_price, and only when that succeeds submit the balance
                                    // payment with the same password.
                                    Api.getIntance().getService()
                                            .verPayPassword(total_price, content)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject o) {
                                                    // The balance payment request carries order_sn, the
                                                    // payment method and the entered password.
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put("order_sn", order_sn);
                                                    map.put("payment", "balance");
                                                    map.put("payPassword", content);
                                                    Api.getIntance().getService()
                                                            .medicineOrderPayment(map)
                                                            .subscribeOn(Schedulers.io())
                                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new BaseResult() {
                                                                @Override
                                                                protected void onSuccess(JsonObject o) {
                                                                    // Uses dismissAllowingStateLoss because the reply
                                                                    // may arrive after the activity state has been
                                                                    // saved, where a plain dismiss would throw. This
                                                                    // path shows its own success dialog and posts no
                                                                    // PayEvent.
                                                                    passwordDialog.dismissAllowingStateLoss();
                                                                    ArchiveDialog.newInstance("支付成功")
                                                                            .show(getSupportFragmentManager(),
                                                                                    "ArchiveDialog");
                                                                }
                                                            });
                                                }
                                            });
                                }
                            });
                            passwordDialog.show(getSupportFragmentManager(), "PayPasswordDialog");
                        }
                    }
                });
    }


    /**
     * Asks the server for an Alipay order string, runs the Alipay SDK with it on the io thread,
     * then reads the SDK result on the main thread.
     */
    private void payAli(String order_sn, String total_price) {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("order_sn", order_sn);
        mMap.put("payment", "alipay");

        // observeOn(Schedulers.io()) before map keeps the SDK call off the main thread, and the
        // later observeOn moves the result back to it.
        Api.getIntance().getService()
                .medicineOrderPayment(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        KLog.e(jsonObject);
                        // PayTask.pay blocks, so it runs on the io thread; its result replaces "info"
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            // Replaces the server reply with a new object that has code "200" and
                            // the SDK's result string under "info". A reply whose code is not
                            // RESULT_OK passes through unchanged.
                            JsonObject object = new JsonObject();
                            object.addProperty("code","200");
                            object.addProperty("info",
                                    new PayTask(getThis()).pay(jsonObject.get("info").getAsString(), true));
                            jsonObject = object;
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Only result statuses "9000" and "8000" post a successful PayEvent. Any
                        // other status shows the memo from the SDK result.
                        PayResult result = new PayResult(o.get("info").getAsString());
                        if ((TextUtils.equals(result.getResultStatus(), "9000"))
                                || (TextUtils.equals(result.getResultStatus(), "8000"))) {
                            EventBus.getDefault().post(new PayEvent("支付成功",true));
                        } else {
                            App.showMsg(result.getMemo());
                        }
                    }
                });
    }


    /**
     * Asks the server for WeChat payment parameters, sends a pay request through the app's IWXAPI,
     * and reports only a failure to send.
     */
    private void payWx(String order_sn, String total_price) {


        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("order_sn", order_sn);
        mMap.put("payment", "wxpay");

        // As in payAli, the request is built and sent on the io thread, and the main-thread
        // subscriber sees only whether sending succeeded.
        Api.getIntance().getService().medicineOrderPayment(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        // Copies the seven signed fields from the reply into a PayReq. Each key
                        // must be present, or getAsString fails.
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            PayReq req = new PayReq();
                            req.appId = jsonObject.get("appid").getAsString();
                            req.partnerId = jsonObject.get("partnerid").getAsString();
                            req.prepayId = jsonObject.get("prepayid").getAsString();
                            req.nonceStr = jsonObject.get("noncestr").getAsString();
                            req.timeStamp = jsonObject.get("timestamp").getAsString();
                            req.sign = jsonObject.get("sign").getAsString();
                            req.packageValue = jsonObject.get("package").getAsString();

                            jsonObject = new JsonObject();
                            jsonObject.addProperty("code", "200");
                            // Stores sendReq's boolean under "info". True only means the request
                            // was handed to WeChat, and this method posts no PayEvent on its own.
                            jsonObject.addProperty("info", App.getApp().getIWXAPI().sendReq(req));
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Shows the failure message only when the request could not be sent. A
                        // reply that was not RESULT_OK reaches this point unchanged, without the
                        // "info" set here.
                        if (!o.get("info").getAsBoolean()) {
                            App.showMsg("支付失败!");
                        }
                    }
                });
    }


}
