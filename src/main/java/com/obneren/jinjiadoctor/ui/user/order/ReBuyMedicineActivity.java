/*
 * Reorders a past medicine order given by the "order_sn" intent extra. It loads the order and
 * shows its materials and cpmedicines in two two-column grids, with prices. It also fetches the
 * default shipping address, or opens the address picker when the response has no "name". Tapping
 * the decoction icon toggles decoction and recomputes the shown total. All request parameters are
 * collected in one shared map as the screen fills in. submit() sends that map to
 * createMedicineOrder, opens OrderInfoFirstActivity for the new order, and closes this screen.
 * Address data can come from the default-address response or from the picker's result with request
 * code 10.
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReBuyMedicineActivity extends BaseActivity {
    @Bind(R.id.decoction_icon)
    ImageView decoction_icon;
    /**
     * Unlike decoction_icon, these views are not ButterKnife-bound; initView looks them up with
     * findViewById, so they stay null until initView runs.
     */
    TextView name;
    TextView phone;
    TextView address;
    TextView cpmedicine_count;
    TextView recipe_count;
    RecyclerView medicine_recycler;
    ViewGroup medicine_unit_container;
    RecyclerView cpmedicine_recycler;

    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;

    /**
     * Request body for createMedicineOrder. order_sn is set in initView. materials, cpmedicines
     * and material_num come from the order info response, is_decoction from icon taps, and
     * address_id from the default address or the picker. is_decoction has no entry until the icon
     * is tapped at least once.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_medicine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches both places that open ShippingAddressManagerActivity. Only a
        // RESULT_OK reply carries the chosen address, which replaces the shown address and the
        // address_id sent on submit.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            AddressManagerBeen been = data.getParcelableExtra("data");
            name.setText(been.name);
            phone.setText(been.mobile);
            address.setText(been.address + "\t" + been.area);
            map.put("address_id", been.address_id);
        }
    }

    @Override
    protected void initView() {
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);

        recipe_count = (TextView) findViewById(R.id.recipe_count);
        medicine_recycler = (RecyclerView) findViewById(R.id.medicine_recycler);
        // Both grids have two columns and nested scrolling turned off, so they scroll with the
        // enclosing page rather than on their own.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));

        medicine_unit_container = (ViewGroup) findViewById(R.id.medicine_unit_container);

        cpmedicine_count = (TextView) findViewById(R.id.cpmedicine_count);
        cpmedicine_recycler = (RecyclerView) findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));

        findViewById(R.id.user_introduction_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), ShippingAddressManagerActivity.class), 10);
            }
        });

        // The same order number is used to fetch the order info and is also sent back in the
        // create-order request.
        String order_sn = getIntent().getStringExtra("order_sn");
        map.put("order_sn", order_sn);

        Api.getIntance().getService().getMedicineOrderInfo(order_sn).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(final JsonObject o) {
                        ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                        ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();
                        // Each section is optional. When a key is absent, its list stays empty and
                        // no map entry is added. When it is present, the raw JSON array text is
                        // stored for the new order and parsed into display items.
                        if (o.has("materials")) {
                            JsonArray array = o.get("materials").getAsJsonArray();
                            map.put("materials", array.toString());
                            PrescriptionParseUtil.parseMaterial(array, dataList);
                        }
                        if (o.has("cpmedicines")) {
                            JsonArray array = o.get("cpmedicines").getAsJsonArray();
                            map.put("cpmedicines", array.toString());
                            PrescriptionParseUtil.parseCpmedicine(array, dataList2);
                        }

                        mAdapter = new StaticMaterialAdapter(dataList);
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);
                        medicine_recycler.setAdapter(mAdapter);
                        cpmedicine_recycler.setAdapter(mAdapter2);

                        // Both adapters have just been assigned, so checkState takes its last
                        // branch and hides any section whose list is empty.
                        checkState();
                        map.put("material_num", o.get("material_num").getAsString());
                        ((TextView) findViewById(R.id.count_em)).setText(String.format("%s帖", o.get("material_num").getAsString()));

                        ((TextView) findViewById(R.id.prescription_price)).setText(String.format(Locale.CHINA, "%.2f元", o.get("prescription_price").getAsDouble()));

                        ((TextView) findViewById(R.id.postage_price)).setText(String.format(Locale.CHINA, "%.2f元", o.get("postage_price").getAsDouble()));

                        ((TextView) findViewById(R.id.decoction_price)).setText("0.00元");
                        // A missing or non-numeric price field throws here and is caught, leaving
                        // total_price as it was. The total shown at first excludes decoction,
                        // matching the icon's unselected start.
                        try {
                            double prescription_price = o.get("prescription_price").getAsDouble();
                            double postage = o.get("postage_price").getAsDouble();

                            ((TextView) findViewById(R.id.total_price)).setText(String.format(Locale.CHINA, "%.2f元", prescription_price + postage));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The listener captures the order response o, so each tap recomputes
                        // prices from the original server values rather than from the displayed
                        // text.
                        decoction_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decoction_icon.setSelected(!decoction_icon.isSelected());
                                // Records the new selection as "1" or "0", matching what the icon
                                // shows after the toggle.
                                map.put("is_decoction", decoction_icon.isSelected() ? "1" : "0");

                                try {
                                    double prescription_price = o.get("prescription_price").getAsDouble();
                                    double postage = o.get("postage_price").getAsDouble();
                                    double number = o.get("material_num").getAsDouble();
                                    double decoction = o.get("decoction_price").getAsDouble();

                                    // Example: prescription 100.00, postage 10.00, material_num 7
                                    // and decoction_price 3.00. Selected, the decoction line reads
                                    // "7 x 3.00元" and the total is 100 + 10 + 7 × 3 = 131.00.
                                    // Unselected, the line returns to 0.00 and the total to
                                    // 110.00. The count is cast to int for display only.
                                    if (decoction_icon.isSelected()) {
                                        ((TextView) findViewById(R.id.decoction_price)).setText(String.format(Locale.CHINA, "%d x %.2f元", (int) number, decoction));
                                        ((TextView) findViewById(R.id.total_price)).setText(String.format(Locale.CHINA, "%.2f元", prescription_price + postage + number * decoction));
                                    } else {
                                        ((TextView) findViewById(R.id.decoction_price)).setText("0.00元");
                                        ((TextView) findViewById(R.id.total_price)).setText(String.format(Locale.CHINA, "%.2f元", prescription_price + postage));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        //默认收货地址
                        Api.getIntance().getService().getBuyAddressDefault().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(getThis().<JsonObject>bindToLifecycle())
                                .subscribe(new BaseResult() {
                                    @Override
                                    protected void onSuccess(JsonObject o) {
                                        // A response with "name" is treated as having a default
                                        // address and fills the card and address_id. Otherwise the
                                        // address picker is opened automatically.
                                        if (o.has("name")) {
                                            name.setText(o.get("name").getAsString());
                                            phone.setText(o.get("mobile").getAsString());
                                            address.setText(o.get("address").getAsString());
                                            map.put("address_id", o.get("address_id").getAsString());
                                        } else {
                                            // Posting with a one-second delay through the icon's
                                            // handler lets the order details render before the
                                            // picker appears. Its result comes back through
                                            // onActivityResult with request code 10.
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
                });
    }

    /**
     * Shows or hides the herbal-material section (container, count label, grid) and the cpmedicine
     * section by whether each adapter has items. If both adapters are null, nothing changes.
     */
    private void checkState() {
        if (mAdapter != null || mAdapter2 != null) {
            // Only cpmedicines exist: the material container is hidden, and the cpmedicine section
            // shows only when its list has entries.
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
                    // The count label embeds the number of material items, e.g. three parsed
                    // materials give "汤方(3味药)".
                    recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
                    recipe_count.setVisibility(View.VISIBLE);
                    medicine_recycler.setVisibility(View.VISIBLE);
                }
            } else {
                // Both adapters exist: each section's visibility is decided independently from its
                // own list, so an order can show either section, both, or neither.
                if (mAdapter.getDataList().isEmpty()) {
                    medicine_unit_container.setVisibility(View.GONE);
                    recipe_count.setVisibility(View.GONE);
                    medicine_recycler.setVisibility(View.GONE);
                } else {
                    medicine_unit_container.setVisibility(View.VISIBLE);
                    recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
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
    }

    @OnClick(R.id.submit)
    public void submit() {
        // An order cannot be created without an address_id; the user is told, and no request is
        // sent.
        if (TextUtils.isEmpty(map.get("address_id"))) {
            App.showMsg("收货地址为空");
            return;
        }
        // Logs every parameter about to be sent, one key and value per line.
        for (String key : map.keySet()) {
            KLog.e(key + "  " + map.get(key));
        }
        Api.getIntance().getService().createMedicineOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        App.showMsg("下单成功");
                        // The new order's order_sn from the response is passed on to the detail
                        // screen. finish() removes this screen, so going back does not return to
                        // an already submitted reorder form.
                        startActivity(new Intent(getBaseContext(), OrderInfoFirstActivity.class)
                                .putExtra("order_sn", o.get("order_sn").getAsString()));
                        finish();
                    }
                });
    }
}
