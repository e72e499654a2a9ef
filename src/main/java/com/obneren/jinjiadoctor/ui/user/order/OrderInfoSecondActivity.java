/*
 * Shows one medicine order's details, loaded by the order_sn intent extra, and lets the user
 * confirm receipt. initView looks up the count labels and two two-column grids inside the state
 * layout, then refresh fetches the order on an IO thread and fills the views on the main thread.
 * On success the JSON is copied into two lists of LocalMedicineBeen, each given to its own
 * adapter, and checkState hides the empty sections. Confirming receipt posts a PayEvent, which
 * payResult answers by closing the screen.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.content.DialogInterface;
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

public class OrderInfoSecondActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * These are looked up in initView from the state layout's content view rather than bound, so
     * they stay null until initView runs.
     */
    TextView recipe_count,cpmedicine_count;
    RecyclerView medicine_recycler,cpmedicine_recycler;
    /**
     * Each successful load replaces both adapters with new instances, and checkState reads their
     * lists, so it must run only after both are set.
     */
    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;


    /**
     * Returning true opts this activity in to EventBus, which payResult needs in order to receive
     * the PayEvent posted after confirmation.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Runs on the main thread. Both branches finish the activity, so any PayEvent on the default
     * bus closes this screen whatever isOk holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent e) {
        if (e.isOk)
            finish();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info_second);
    }

    @Override
    protected void initView() {
        recipe_count = (TextView) mStateLayout.getContentView().findViewById(R.id.recipe_count);
        cpmedicine_count= (TextView) mStateLayout.getContentView().findViewById(R.id.cpmedicine_count);

        medicine_recycler = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.medicine_recycler);
        // Nested scrolling is disabled, and the grid uses two columns with a 1dp decoration. The
        // cpmedicine grid below is set up the same way.
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));

        cpmedicine_recycler = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));
        // Loads the order only after the views it fills have been looked up.
        refresh();
    }

    /**
     * This request and the confirm call below both read order_sn from the launching intent. Both
     * subscriptions are tied to the activity lifecycle and deliver results on the main thread.
     */
    private void refresh() {
        Api.getIntance().getService().getMedicineOrderInfo(getIntent().getStringExtra("order_sn"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle()).subscribe(new BaseResult() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Runs after BaseResult's own error handling and switches the state layout to
                // index 1, while success uses index 0.
                mStateLayout.switchWithAnimation(1);
            }

            @Override
            protected void onSuccess(final JsonObject o) {
                // Every key read below must be present and non-null, because o.get returns null
                // for a missing key and the chained getter then throws. The express label adds a
                // colon only when express is non-empty, so "A" and "1" give "A:1", while an empty
                // express drops the colon.
                mStateLayout.switchWithAnimation(0);
                ((TextView) mStateLayout.getView(R.id.order_sn)).setText(String.format(Locale.CHINA,
                        "订单号:%s",o.get("order_sn").getAsString() ));

                ((TextView) mStateLayout.getView(R.id.status)).setText(String.format(Locale.CHINA,
                        "%s", o.get("status").getAsString()));
                ((TextView) mStateLayout.getView(R.id.express)).setText(String.format(Locale.CHINA,
                        "%s%s%s", UIUtils.showTextWithoutNull(o.get("express").getAsString(),""),
                        TextUtils.isEmpty(o.get("express").getAsString())?"":":", UIUtils.showTextWithoutNull(o.get("express_no").getAsString(),"")));
                ((TextView) mStateLayout.getView(R.id.name_mobile_address)).setText(String.format(Locale.CHINA,
                        "%s\n%s\n%s", o.get("name").getAsString(), o.get("mobile").getAsString(), o.get("address").getAsString()));
                // Hides the dose count only when material_num is exactly "0"; otherwise "7"
                // becomes "7帖". Prices below use two decimals, so 12.5 shows as 12.50元.
                if (TextUtils.equals("0",o.get("material_num").getAsString()))
                    mStateLayout.getView(R.id.material_num).setVisibility(View.GONE);
                else
                    ((TextView) mStateLayout.getView(R.id.material_num)).setText(String.format(Locale.CHINA,
                            "%s帖", o.get("material_num").getAsString()));

                ((TextView) mStateLayout.getView(R.id.postage_price)).setText(String.format(Locale.CHINA,
                        "%.2f元", o.get("postage_price").getAsDouble()));

                ((TextView) mStateLayout.getView(R.id.prescription_price)).setText(String.format(Locale.CHINA,
                        "%.2f元", o.get("prescription_price").getAsDouble()));

                // When is_decoction equals "1", the decoction row shows count times unit price, so
                // material_num "7" and decoction_price 3.5 give "7 x 3.50元". Any other value hides
                // the row.
                if (TextUtils.equals("1",o.get("is_decoction").getAsString())) {
                    mStateLayout.getView(R.id.decoction_container).setVisibility(View.VISIBLE);
                    ((TextView) mStateLayout.getView(R.id.decoction_price)).setText(String.format(Locale.CHINA,
                            "%s x %.2f元",o.get("material_num").getAsString(), o.get("decoction_price").getAsDouble()));
                } else
                    mStateLayout.getView(R.id.decoction_container).setVisibility(View.GONE);


                ((TextView) mStateLayout.getView(R.id.total_price)).setText(String.format(Locale.CHINA,
                        "%.2f元", o.get("total_price").getAsDouble()));


                //开始处理中
                ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                // dataList collects the materials and dataList2 the cpmedicines, and each list
                // feeds a different adapter and grid.
                ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();

                JsonArray materials = o.get("materials").getAsJsonArray();
                JsonArray cpmedicines = o.get("cpmedicines").getAsJsonArray();

                // Each material entry supplies material_id, name and dosage. An empty array leaves
                // dataList empty, and checkState then hides that section.
                if (materials.size() != 0) {
                    for (int i = 0, j = materials.size(); i < j; i++) {
                        LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                        // The bean is added before its fields are set, but the list holds the same
                        // reference, so the filled values still reach the adapter.
                        dataList.add(subMedicineBeen);
                        JsonObject subObject = materials.get(i).getAsJsonObject();
                        subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                        subMedicineBeen.name = subObject.get("name").getAsString();
                        subMedicineBeen.dosage = subObject.get("dosage").getAsString();
                    }
                }
                if (cpmedicines.size() != 0) {
                    for (int i = 0, j = cpmedicines.size(); i < j; i++) {
                        LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                        dataList2.add(subMedicineBeen);
                        JsonObject subObject = cpmedicines.get(i).getAsJsonObject();
                        subMedicineBeen.medicine_id = subObject.get("medicine_id").getAsString();
                        subMedicineBeen.name = subObject.get("name").getAsString();
                        // cpmedicine entries have no dosage key, so their num value is stored in
                        // the dosage field.
                        subMedicineBeen.dosage = subObject.get("num").getAsString();
                    }
                }
                // New adapters replace any left from an earlier load. checkState must follow this
                // assignment because it reads their lists.
                mAdapter = new StaticMaterialAdapter(dataList);
                mAdapter2 = new StaticCpmedicineAdapter(dataList2);
                medicine_recycler.setAdapter(mAdapter);
                cpmedicine_recycler.setAdapter(mAdapter2);
                checkState();
                // The confirm button is hidden when status equals 已付款, but the click listener
                // below is attached either way.
                if (TextUtils.equals(o.get("status").getAsString(), "已付款"))
                    mStateLayout.getView(R.id.affirm).setVisibility(View.GONE);
                mStateLayout.getView(R.id.affirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks before confirming. The negative button has no listener, so it only
                        // dismisses the dialog.
                        new AlertDialog.Builder(getThis())
                                .setMessage("是否确认收货?")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the same order_sn extra. On success it posts a
                                        // PayEvent with isOk true to the default bus, and
                                        // payResult handles that event by finishing.
                                        Api.getIntance().getService().confirmMedicineOrder(getIntent().getStringExtra("order_sn")).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .compose(getThis().<JsonObject>bindToLifecycle()).subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject o) {
                                                EventBus.getDefault().post(new PayEvent("确认收货", true));
                                            }
                                        });
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Hides each label and grid whose adapter list is empty. Only the materials label gets new
     * text, its item count, so three materials give 汤方(3味药); the cpmedicine label is only shown or
     * hidden.
     */
    private void checkState()
    {
        if (mAdapter.getDataList().isEmpty()) {
            recipe_count.setVisibility(View.GONE);
            medicine_recycler.setVisibility(View.GONE);
        } else {
            recipe_count.setText("汤方("+mAdapter.getDataList().size()+"味药)");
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
