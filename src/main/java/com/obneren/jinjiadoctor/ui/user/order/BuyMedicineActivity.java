/*
 * Shows an existing order's prescription for confirmation, lets the user pick a shipping address
 * and a decoction option, and then places the purchase. initView reads order_sn from the launching
 * intent and fetches the order info. The result fills two two-column lists, the price lines and
 * the address. While it does this, it stores request parameters in map. The same map is also
 * written by the address picker result and by the decoction toggle, and submit sends it whole.
 * checkState decides which list sections are visible, and submit refuses to send until an
 * address_id is present.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.AddressManagerBeen;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.data.event.MainTabEvent;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionParseUtil;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticCpmedicineAdapter;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticMaterialAdapter;
import com.obneren.jinjiadoctor.ui.user.ShippingAddressManagerActivity;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.oo.recyclerview.decorations.GridDecoration;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuyMedicineActivity extends BaseActivity {
    /**
     * These plain fields are looked up in initView with findViewById; only decoction_icon is
     * filled through the annotation.
     */
    TextView name;
    TextView phone;
    TextView address;
    TextView recipe_count;
    RecyclerView medicine_recycler;

    @Bind(R.id.decoction_icon)
    ImageView decoction_icon;


    StaticMaterialAdapter mAdapter;
    ViewGroup medicine_unit_container;
    TextView cpmedicine_count;
    RecyclerView cpmedicine_recycler;
    StaticCpmedicineAdapter mAdapter2;

    /**
     * Parameters for the order request, keyed by the names the server expects. The order info load
     * writes order_sn, materials, cpmedicines, material_num and possibly address_id. The address
     * picker replaces address_id, and the decoction toggle sets is_decoction.
     */
    private Map<String,String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById lookups in initView depend on this layout having been set.
        setContentView(R.layout.activity_buy_medicine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches both places that open ShippingAddressManagerActivity. A
        // cancelled pick leaves the shown address and map unchanged.
        if(requestCode==10 && resultCode==RESULT_OK){
            AddressManagerBeen been = data.getParcelableExtra("data");
            name.setText(been.name);
            phone.setText(been.mobile);
            address.setText(been.address+"\t"+been.area);

            // This overwrites any address_id from the loaded order, so submit sends the address
            // picked most recently.
            map.put("address_id",been.address_id);
        }
    }

    @Override
    protected void initView() {
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);
        recipe_count = (TextView) findViewById(R.id.recipe_count);


        medicine_recycler = (RecyclerView) findViewById(R.id.medicine_recycler);
        // Two-column grid with nested scrolling off, so the list scrolls with its enclosing
        // container rather than on its own, plus 1dp grid dividers between cells.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(),2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));

        medicine_unit_container = (ViewGroup) findViewById(R.id.medicine_unit_container);

        cpmedicine_count = (TextView) findViewById(R.id.cpmedicine_count);
        cpmedicine_recycler = (RecyclerView) findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(),2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));


        findViewById(R.id.user_introduction_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), ShippingAddressManagerActivity.class), 10);
            }
        });

        // The same order_sn keys both the info request here and the later order request. A missing
        // extra stores null under order_sn.
        String order_sn = getIntent().getStringExtra("order_sn");
        map.put("order_sn",order_sn);

        // The request runs on the io scheduler and its result arrives on the main thread.
        // bindToLifecycle ends the subscription together with this screen.
        Api.getIntance().getService().getOrderInfo(order_sn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(final JsonObject result) {

                        ArrayList<LocalMedicineBeen> dataList = new ArrayList<LocalMedicineBeen>();
                        ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<LocalMedicineBeen>();
                        // Each array is kept as raw JSON text in map for the order request and is
                        // also parsed into display items. An absent key leaves its list empty and
                        // sends nothing for it.
                        if (result.has("materials")) {
                            JsonArray array = result.get("materials").getAsJsonArray();
                            map.put("materials",array.toString());
                            PrescriptionParseUtil.parseMaterial(array, dataList);
                        }
                        if (result.has("cpmedicines")) {
                            JsonArray array = result.get("cpmedicines").getAsJsonArray();
                            map.put("cpmedicines",array.toString());
                            PrescriptionParseUtil.parseCpmedicine(array, dataList2);
                        }
                        // Adapters are created even for empty lists, so checkState sees both of
                        // them set on this path.
                        mAdapter = new StaticMaterialAdapter(dataList);
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);

                        medicine_recycler.setAdapter(mAdapter);
                        cpmedicine_recycler.setAdapter(mAdapter2);
                        checkState();

                        map.put("material_num",result.get("number").getAsString());
                        ((TextView) findViewById(R.id.count_em)).setText(String.format("%s帖", result.get("number").getAsString()));
                        ((TextView)findViewById(R.id.prescription_price)).setText(String.format(Locale.CHINA,"%.2f元",result.get("prescription_price").getAsDouble()));
                        ((TextView)findViewById(R.id.postage_price)).setText(String.format(Locale.CHINA,"%.2f元",result.get("postage").getAsDouble()));
                        ((TextView)findViewById(R.id.decoction_price)).setText("0.00元");
                        // The base total leaves out decoction, which starts unselected. For
                        // example, prescription_price 120.5 and postage 10 show 130.50元. If either
                        // field fails to read, the stack trace is printed and the total text is
                        // left as it was.
                        try {
                            double prescription_price = result.get("prescription_price").getAsDouble();
                            double postage = result.get("postage").getAsDouble();
                            ((TextView)findViewById(R.id.total_price)).setText(String.format(Locale.CHINA,"%.2f元",prescription_price+postage));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The listener is attached inside onSuccess so it can read the loaded
                        // result, which means taps before the order loads have no effect.
                        decoction_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decoction_icon.setSelected(!decoction_icon.isSelected());
                                // is_decoction enters map only after the first tap; until then the
                                // order request carries no such key.
                                map.put("is_decoction",decoction_icon.isSelected() ? "1" : "0");
                                try {
                                    double prescription_price = result.get("prescription_price").getAsDouble();
                                    double postage = result.get("postage").getAsDouble();
                                    // Worked example: with number 7, decoction 5,
                                    // prescription_price 120.5 and postage 10, selecting shows "7
                                    // x 5.00元" and a total of 120.5+10+7*5 = 165.50元. Deselecting
                                    // restores 130.50元. The cast to int only affects the displayed
                                    // count.
                                    double number = result.get("number").getAsDouble();
                                    double decoction = result.get("decoction").getAsDouble();
                                    if(decoction_icon.isSelected()){
                                        ((TextView)findViewById(R.id.decoction_price)).setText(String.format(Locale.CHINA,"%d x %.2f元", (int) number,decoction));
                                        ((TextView)findViewById(R.id.total_price)).setText(String.format(Locale.CHINA,"%.2f元",prescription_price+postage+number*decoction));
                                    }else {
                                        ((TextView)findViewById(R.id.decoction_price)).setText("0.00元");
                                        ((TextView)findViewById(R.id.total_price)).setText(String.format(Locale.CHINA,"%.2f元",prescription_price+postage));
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });

                        // An addressInfo object fills the address views and address_id. Any other
                        // JSON value, such as null, is treated as the user having no address yet.
                        if (result.get("addressInfo").isJsonObject()) {
                            JsonObject jsonObject = result.get("addressInfo").getAsJsonObject();
                            name.setText(jsonObject.get("name").getAsString());
                            phone.setText(jsonObject.get("mobile").getAsString());
                            address.setText(jsonObject.get("address").getAsString() + "\t" + jsonObject.get("area").getAsString());

                            map.put("address_id",jsonObject.get("address_id").getAsString());
                        } else {
                            // No shipping address yet: open the address picker shortly after loading
                            decoction_icon.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(new Intent(getBaseContext(), ShippingAddressManagerActivity.class), 10);
                                }
                            }, 1000);
                        }
                    }
                });

    }

    /**
     * Shows a section's count label and list only when its adapter holds items. A null adapter
     * hides that section's container or count label, and nothing changes when both adapters are
     * null.
     */
    private void checkState() {
        if (mAdapter == null && mAdapter2 == null) {
            return;
        }

        if (mAdapter == null) {
            medicine_unit_container.setVisibility(View.GONE);

            if (mAdapter2.getDataList().isEmpty()) {
                cpmedicine_count.setVisibility(View.GONE);
                cpmedicine_recycler.setVisibility(View.GONE);
            } else {
                cpmedicine_count.setVisibility(View.VISIBLE);
                cpmedicine_recycler.setVisibility(View.VISIBLE);
            }
        } else if (mAdapter2 == null) {
            cpmedicine_count.setVisibility(View.GONE);
            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            } else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                // The label embeds the number of materials; for example, 12 items gives 汤方(12味药).
                recipe_count.setText("汤方("+mAdapter.getDataList().size()+"味药)");
                recipe_count.setVisibility(View.VISIBLE);
                medicine_recycler.setVisibility(View.VISIBLE);
            }
        } else {
            // With both adapters set, each section is decided on its own by whether its list is
            // empty.
            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            } else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                recipe_count.setText("汤方("+mAdapter.getDataList().size()+"味药)");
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
    }

    @OnClick(R.id.submit)
    public void submit() {
        // address_id is the one key checked here. TextUtils.isEmpty rejects both a missing entry
        // and an empty string.
        if(TextUtils.isEmpty(map.get("address_id"))){
            App.showMsg("收货地址为空");
            return;
        }

        // Logs each request parameter before sending.
        for (String key : map.keySet()) {
            KLog.e(key+ "  " + map.get(key));
        }

        // The whole map is sent as the order's parameters, so whichever of order_sn, address_id,
        // materials, cpmedicines, material_num and is_decoction are present all reach the server.
        Api.getIntance().getService().createMedicineOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        App.showMsg("下单成功");

                        // Asks App to drop the named earlier screens and posts a main-tab event on
                        // EventBus so other subscribers can react to the new order.
                        App.getApp().removeActivity("PrescriptionPatientInfoActivity","ConversationActivity","UserDoctorListActivity","MessageActivity");
                        EventBus.getDefault().post(new MainTabEvent(3));

                        Intent i1 = new Intent(getBaseContext(), OrderFragment.class);
                        Intent i2 = new Intent(getBaseContext(), OrderInfoFirstActivity.class)
                                .putExtra("order_sn",result.get("order_sn").getAsString());

                        // startActivities opens both intents as a stack with the order details,
                        // keyed by the order_sn from the response, on top. finish then removes
                        // this screen so back does not return to it.
                        startActivities(new Intent[]{i1,i2});
                        finish();
                    }
                });
    }
}
