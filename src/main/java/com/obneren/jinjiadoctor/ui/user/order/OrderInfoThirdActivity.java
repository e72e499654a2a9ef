/*
 * Shows one medicine order, identified by the "order_sn" intent extra, inside a SimpleStateLayout.
 * initView sets up two grid lists, then refresh fetches the order on an IO thread and, on the main
 * thread, fills the texts, prices and both lists. checkState then shows or hides each list
 * section. Each successful load also wires a re-buy button and a delete button; delete asks for
 * confirmation, hides the order on the server, posts a PayEvent and closes the screen. Any
 * PayEvent with isOk true reloads the order.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.data.event.PayEvent;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticCpmedicineAdapter;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticMaterialAdapter;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.Locale;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.GridDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderInfoThirdActivity extends BaseActivity {
    /**
     * Returns true; payResult below only gets events while the activity is registered with
     * EventBus.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Delivered on the main thread, so refresh can touch views directly; events with isOk false
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent e) {
        if (e.isOk) refresh();
    }

    /**
     * Every other view on this screen is looked up through this layout, so it must be bound before
     * initView runs.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Found inside the state layout's content view in initView. Only recipe_count gets text from
     * checkState; cpmedicine_count is just shown or hidden.
     */
    TextView recipe_count, cpmedicine_count;
    RecyclerView medicine_recycler;
    RecyclerView cpmedicine_recycler;
    /**
     * Replaced with new adapters on every successful load and null until the first one, so
     * checkState may only run after onSuccess assigns them.
     */
    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info_third);

    }

    @Override
    protected void initView() {
        recipe_count = (TextView) mStateLayout.getContentView().findViewById(R.id.recipe_count);
        cpmedicine_count = (TextView) mStateLayout.getContentView().findViewById(R.id.cpmedicine_count);
        medicine_recycler = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.medicine_recycler);
        medicine_recycler.setNestedScrollingEnabled(false);
        // Two columns per row, so four herbs take two rows of two cells, with a 1dp decoration in
        // 0xfff5f5f5 between cells.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));


        cpmedicine_recycler = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));

        refresh();
    }

    /**
     * Reads order_sn from the intent on every call and runs the request on the IO scheduler, with
     * results on the main thread; bindToLifecycle ends the subscription with the activity's
     * lifecycle.
     */
    private void refresh() {

        Api.getIntance().getService().getMedicineOrderInfo(getIntent().getStringExtra("order_sn"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // state 1: error view
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    protected void onSuccess(final JsonObject json) {
                        // state 0: content view
                        mStateLayout.switchWithAnimation(0);
                        ((TextView) mStateLayout.getView(R.id.order_sn)).setText(String.format(Locale.CHINA, "订单号:%s", json.get("order_sn").getAsString()));
                        ((TextView) mStateLayout.getView(R.id.status)).setText(String.format(Locale.CHINA, "%s", json.get("status").getAsString()));
                        String express = json.get("express").isJsonNull() ? null : json.get("express").getAsString();
                        String expressNo = json.get("express_no").isJsonNull() ? null : json.get("express_no").getAsString();
                        ((TextView) mStateLayout.getView(R.id.express)).setText(String.format(Locale.CHINA, "%s%s%s", UIUtils.showTextWithoutNull(express, ""), TextUtils.isEmpty(express) ? "" : ":", UIUtils.showTextWithoutNull(expressNo, "")));
                        ((TextView) mStateLayout.getView(R.id.name_mobile_address)).setText(String.format(Locale.CHINA, "%s\n%s\n%s", json.get("name").getAsString(), json.get("mobile").getAsString(), json.get("address").getAsString()));
                        // Compared as text: "0" hides the count view, while another value such as
                        // "3" shows "3帖".
                        if (TextUtils.equals("0", json.get("material_num").getAsString())) {
                            mStateLayout.getView(R.id.material_num).setVisibility(View.GONE);
                        } else {
                            ((TextView) mStateLayout.getView(R.id.material_num)).setText(String.format(Locale.CHINA, "%s帖", json.get("material_num").getAsString()));
                        }
                        // Selected only when is_decoction is exactly "1"; the check at the
                        // decoction block below uses the same rule.
                        mStateLayout.getView(R.id.decoction_icon).setSelected(TextUtils.equals("1", json.get("is_decoction").getAsString()));
                        ((TextView) mStateLayout.getView(R.id.prescription_price)).setText(String.format(Locale.CHINA, "%.2f元", json.get("prescription_price").getAsDouble()));
                        ((TextView) mStateLayout.getView(R.id.postage_price)).setText(String.format(Locale.CHINA, "%.2f元", json.get("postage_price").getAsDouble()));
                        ((TextView) mStateLayout.getView(R.id.total_price)).setText(String.format(Locale.CHINA, "%.2f元", json.get("total_price").getAsDouble()));


                        if (TextUtils.equals("1", json.get("is_decoction").getAsString())) {
                            mStateLayout.getView(R.id.decoction_container).setVisibility(View.VISIBLE);
                            ((TextView) mStateLayout.getView(R.id.decoction_price)).setText(String.format(Locale.CHINA, "%s x %.2f元", json.get("material_num").getAsString(), json.get("decoction_price").getAsDouble()));
                        } else {
                            mStateLayout.getView(R.id.decoction_container).setVisibility(View.GONE);
                        }


                        // Both lists start empty, so empty arrays produce empty adapters, which
                        // checkState hides.
                        ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                        ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();
                        JsonArray materials = json.get("materials").getAsJsonArray();
                        JsonArray cpmedicines = json.get("cpmedicines").getAsJsonArray();
                        if (materials.size() != 0) {
                            int j = materials.size();
                            for (int i = 0; i < j; i++) {
                                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                                // The bean is added before its fields are set; since the list
                                // holds the same object, the later assignments still show.
                                dataList.add(subMedicineBeen);
                                JsonObject subObject = materials.get(i).getAsJsonObject();
                                subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                                subMedicineBeen.name = subObject.get("name").getAsString();
                                subMedicineBeen.dosage = subObject.get("dosage").getAsString();
                            }
                        }

                        if (cpmedicines.size() != 0) {
                            int j = cpmedicines.size();
                            for (int i = 0; i < j; i++) {
                                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                                dataList2.add(subMedicineBeen);
                                JsonObject subObject = cpmedicines.get(i).getAsJsonObject();
                                // Patent medicines use medicine_id, and their "num" goes into
                                // dosage so they fit the same bean type.
                                subMedicineBeen.medicine_id = subObject.get("medicine_id").getAsString();
                                subMedicineBeen.name = subObject.get("name").getAsString();
                                subMedicineBeen.dosage = subObject.get("num").getAsString();
                            }
                        }

                        mAdapter = new StaticMaterialAdapter(dataList);
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);

                        medicine_recycler.setAdapter(mAdapter);
                        cpmedicine_recycler.setAdapter(mAdapter2);

                        // Must come after the adapter assignments, since checkState reads mAdapter
                        // and mAdapter2.
                        checkState();

                        // Set again on every load, replacing the earlier listeners. Re-buy passes
                        // on the same order_sn that was used to fetch this order.
                        mStateLayout.getView(R.id.affirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getBaseContext(), ReBuyMedicineActivity.class).putExtra("order_sn",getIntent().getStringExtra("order_sn")));
                            }
                        });

                        mStateLayout.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The null negative listener only dismisses the dialog; only the
                                // positive button sends the request.
                                new AlertDialog.Builder(getThis()).setMessage("是否删除该订单?").setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses order_sn from the response rather than the intent.
                                        // Only success is overridden; failures go to BaseResult's
                                        // onError.
                                        Api.getIntance().getService().hideMedicineOrder(json.get("order_sn").getAsString())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .compose(getThis().bindToLifecycle())
                                                .subscribe(new BaseResult() {
                                                    @Override
                                                    protected void onSuccess(JsonObject json) {
                                                        // Tells other subscribers about the deletion with a
                                                        // PayEvent whose second argument is false, then
                                                        // closes this screen.
                                                        EventBus.getDefault().post(new PayEvent("已删除订单", false));
                                                        finish();
                                                    }
                                                });
                                    }
                                }).show();
                            }
                        });

                    }
                });
    }

    /**
     * An empty material list hides both its header and its grid; otherwise the header shows the
     * count, so 3 herbs give "汤方(3味药)". The cpmedicine section follows the same rule but keeps its
     * header text from the layout.
     */
    private void checkState() {
        if (mAdapter.getDataList().isEmpty()) {
            recipe_count.setVisibility(View.GONE);
            medicine_recycler.setVisibility(View.GONE);
        } else {
            recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
            recipe_count.setVisibility(View.VISIBLE);
            medicine_recycler.setVisibility(View.VISIBLE);
        }

        if (mAdapter2.getDataList().isEmpty()) {
            cpmedicine_count.setVisibility(View.GONE);
            cpmedicine_recycler.setVisibility(View.GONE);
        }else {
            cpmedicine_count.setVisibility(View.VISIBLE);
            cpmedicine_recycler.setVisibility(View.VISIBLE);
        }

    }

}
