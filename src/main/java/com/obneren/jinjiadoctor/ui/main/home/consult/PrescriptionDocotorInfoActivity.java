/*
 * Shows a read-only view of a doctor's prescription for one order. initView sets up two two-column
 * grids, then requests the prescription using the order_sn intent extra. On the main thread it
 * fills patient and diagnosis text fields from the returned JSON object. The materials and
 * cpmedicines arrays become LocalMedicineBeen lists through PrescriptionParseUtil and are wrapped
 * in the two static adapters. checkState then shows or hides each section based on those lists.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;

import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrescriptionDocotorInfoActivity extends BaseActivity {

    /**
     * View fields are looked up in initView and read later by onSuccess and checkState, so
     * initView must run before either of them touches these fields.
     */
    TextView recipe_count;
    RecyclerView medicine_recycler;
    ViewGroup medicine_unit_container;
    TextView cpmedicine_count;
    RecyclerView cpmedicine_recycler;

    /**
     * Both adapters stay null until the request succeeds; checkState reads them to decide which
     * sections to show.
     */
    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById lookups in initView need this layout to be set first; without it they
        // return null.
        setContentView(R.layout.activity_prescription_doctor_info);

    }

    @Override
    protected void initView() {
        recipe_count = (TextView) findViewById(R.id.recipe_count);
        medicine_recycler = (RecyclerView) findViewById(R.id.medicine_recycler);
        // The cpmedicine grid below gets the same two-column layout, nested scrolling switched off
        // and the same 1dp GridDecoration divider, so both sections are laid out alike.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));
        medicine_unit_container = (ViewGroup) findViewById(R.id.medicine_unit_container);
        cpmedicine_count = (TextView) findViewById(R.id.cpmedicine_count);
        cpmedicine_recycler = (RecyclerView) findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));

        // Logs the order number the screen was opened with, which is also the argument of the
        // request below; if the extra is absent, getStringExtra returns null and that null is what
        // gets sent.
        KLog.e(getIntent().getStringExtra("order_sn"));
        // The request runs on the io scheduler and is delivered on the main thread, because onSuccess
        // writes to views. The compose call binds the subscription to the activity lifecycle.
        Api.getIntance().getService().getDoctorPrescription(getIntent().getStringExtra("order_sn")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(getThis().<JsonObject>bindToLifecycle()).subscribe(new BaseResult() {
            @Override
            protected void onSuccess(JsonObject o) {
                // Each text field is written only when checkJsonParameter accepts the key, so a
                // missing or rejected key leaves that view's text unchanged.
                if (FormatCheckUtils.checkJsonParameter("first_consult_time", o))
                    ((TextView) findViewById(R.id.first_consult_time)).setText(o.get("first_consult_time").getAsString());
                if (FormatCheckUtils.checkJsonParameter("name", o))
                    ((TextView) findViewById(R.id.name)).setText(o.get("name").getAsString());

                if (FormatCheckUtils.checkJsonParameter("age", o))
                    ((TextView) findViewById(R.id.age)).setText(String.format("%s岁", o.get("age").getAsString()));
                if (FormatCheckUtils.checkJsonParameter("sex", o))
                    ((TextView) findViewById(R.id.sex)).setText(TextUtils.equals(o.get("sex").getAsString(), "male") ? "男" : "女");
                if (FormatCheckUtils.checkJsonParameter("medical_history", o))
                    ((TextView) findViewById(R.id.medical_history)).setText(UIUtils.showTextWithoutNull(o.get("medical_history").getAsString(), ""));


                if (FormatCheckUtils.checkJsonParameter("major_symptom", o))
                    ((TextView) findViewById(R.id.major_symptom)).setText(o.get("major_symptom").getAsString());
                if (FormatCheckUtils.checkJsonParameter("symptoms", o))
                    ((TextView) findViewById(R.id.symptoms)).setText(o.get("symptoms").getAsString());
                if (FormatCheckUtils.checkJsonParameter("syndrome", o))
                    ((TextView) findViewById(R.id.discriminate_description)).setText(o.get("syndrome").getAsString());
                if (FormatCheckUtils.checkJsonParameter("pathogeny", o))
                    ((TextView) findViewById(R.id.sick_reason)).setText(o.get("pathogeny").getAsString());
                if (FormatCheckUtils.checkJsonParameter("treatment", o))
                    ((TextView) findViewById(R.id.treatment_description)).setText(o.get("treatment").getAsString());

                if (FormatCheckUtils.checkJsonParameter("number", o))
                    ((TextView) findViewById(R.id.count_em)).setText(String.format("%s帖", o.get("number").getAsString()));


                if (FormatCheckUtils.checkJsonParameter("prescribed", o))
                    ((TextView) findViewById(R.id.doctor_advice)).setText(o.get("prescribed").getAsString());
                if (FormatCheckUtils.checkJsonParameter("remarks", o))
                    ((TextView) findViewById(R.id.remark)).setText(o.get("remarks").getAsString());

                // Both lists start empty, so a missing or non-array materials or cpmedicines key
                // yields an empty section rather than a null adapter.
                ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();
                if (o.has("materials") && o.get("materials").isJsonArray())
                    PrescriptionParseUtil.parseMaterial(o.get("materials").getAsJsonArray(), dataList);

                if (o.has("cpmedicines") && o.get("cpmedicines").isJsonArray())
                    PrescriptionParseUtil.parseCpmedicine(o.get("cpmedicines").getAsJsonArray(), dataList2);
                // Adapters are created even for empty lists, so after this point both are non-null
                // when checkState runs.
                mAdapter = new StaticMaterialAdapter(dataList);
                mAdapter2 = new StaticCpmedicineAdapter(dataList2);
                medicine_recycler.setAdapter(mAdapter);
                cpmedicine_recycler.setAdapter(mAdapter2);

                // Visibility is decided only after both adapters are attached, since checkState
                // reads their data lists.
                checkState();
            }
        });
    }

    // Shows or hides the material and cpmedicine sections depending on their contents.
    private void checkState() {
        // Before any adapter exists there is nothing to decide, and the views keep the visibility
        // given by the layout.
        if (mAdapter == null && mAdapter2 == null)
            return;

        // Without a material adapter the whole material block is hidden, and only the cpmedicine
        // section follows its list.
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
            // Without a cpmedicine adapter its heading is hidden, and the material section follows
            // its own list.
            cpmedicine_count.setVisibility(View.GONE);

            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            } else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                // The heading counts the material entries, e.g. 12 entries show "汤方(12味药)".
                recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
                recipe_count.setVisibility(View.VISIBLE);
                medicine_recycler.setVisibility(View.VISIBLE);
            }
        } else {
            // With both adapters present, each section is shown or hidden on its own, based only
            // on whether its list is empty.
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
