/*
 * Shows the consultation and prescription details for the order_sn carried in the launching
 * Intent. initView sets up two two-column grids, one for materials and one for cpmedicines, then
 * requests the prescription over the API on an io thread. The reply is handled on the main thread,
 * and the request is composed with bindToLifecycle. On success, each accepted JSON field is
 * written into its TextView and the two arrays are parsed into lists for two static adapters.
 * checkState then shows or hides each section by whether its list is empty. The submit button gets
 * its click listener only inside that success path.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.ui.user.order.BuyMedicineActivity;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;

import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrescriptionPatientInfoActivity extends BaseActivity {
    /**
     * These views are looked up by hand in initView; only mTitle is filled by the binder.
     */
    RecyclerView medicine_recycler, cpmedicine_recycler;
    TextView recipe_count, cpmedicine_count;
    /**
     * Both adapters stay null until a successful response; checkState reads them to choose which
     * sections to show.
     */
    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;
    ViewGroup medicine_unit_container;
    @Bind(R.id.nav_title)
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_patient_info);
    }

    @Override
    protected void initView() {
        recipe_count = (TextView) findViewById(R.id.recipe_count);
        medicine_recycler = (RecyclerView) findViewById(R.id.medicine_recycler);
        // Two columns, with 1dp opaque light grey dividers drawn by GridDecoration; the cpmedicine
        // grid below is set up the same way.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));
        medicine_unit_container = (ViewGroup) findViewById(R.id.medicine_unit_container);
        cpmedicine_count = (TextView) findViewById(R.id.cpmedicine_count);
        cpmedicine_recycler = (RecyclerView) findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));
        KLog.e(getIntent().getStringExtra("order_sn"));
        // getStringExtra returns null when the extra is absent, and that null is passed to the
        // request unchanged.
        Api.getIntance().getService().getPatientPrescription(getIntent().getStringExtra("order_sn"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // A field is written only when checkJsonParameter accepts it for o;
                        // otherwise the TextView keeps the text it had.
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
                        if (FormatCheckUtils.checkJsonParameter("habit", o))
                            ((TextView) findViewById(R.id.habit)).setText(o.get("habit").getAsString());
                        if (FormatCheckUtils.checkJsonParameter("stage", o))
                            ((TextView) findViewById(R.id.stage)).setText(o.get("stage").getAsString());
                        // From here on, JSON keys and view ids differ: syndrome, pathogeny,
                        // treatment, number and prescribed fill discriminate_description,
                        // sick_reason, treatment_description, count_em and doctor_advice.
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
                        // This listener is attached only once a response reaches onSuccess. It forwards
                        // the same order_sn to BuyMedicineActivity.
                        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getBaseContext(), BuyMedicineActivity.class)
                                        .putExtra("order_sn", getIntent().getStringExtra("order_sn")));
                            }
                        });
                        // Both lists start empty, so a missing or non-array key gives an empty
                        // adapter rather than a null one.
                        ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                        ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();

                        if (o.has("materials") && o.get("materials").isJsonArray()) {
                            JsonArray array = o.get("materials").getAsJsonArray();
                            // The parse helpers fill the passed list in place; nothing is
                            // returned.
                            PrescriptionParseUtil.parseMaterial(array, dataList);
                        }
                        if (o.has("cpmedicines") && o.get("cpmedicines").isJsonArray()) {
                            JsonArray array = o.get("cpmedicines").getAsJsonArray();
                            PrescriptionParseUtil.parseCpmedicine(array, dataList2);
                        }

                        // New adapters are built on every success, so both are non-null whenever
                        // checkState runs from here.
                        mAdapter = new StaticMaterialAdapter(dataList);
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);
                        medicine_recycler.setAdapter(mAdapter);
                        cpmedicine_recycler.setAdapter(mAdapter2);
                        // This must run after both setAdapter calls, because checkState reads the
                        // lists held by the adapters.
                        checkState();
                    }
                });
    }

    /**
     * Sets section visibility from the adapters' lists. With 3 materials and no cpmedicines, the
     * material container, count label and grid are shown with the label "汤方(3味药)", and the
     * cpmedicine label and grid are hidden. The single-null branches handle the case where only
     * one adapter exists.
     */
    private void checkState() {
        // With no adapters yet, nothing is changed.
        if (mAdapter == null && mAdapter2 == null)
            return;
        else if (mAdapter == null) {
            // Without a material adapter, only the material container is hidden here; recipe_count
            // and medicine_recycler keep their visibility.
            medicine_unit_container.setVisibility(View.GONE);
            if (mAdapter2.getDataList().isEmpty()) {
                cpmedicine_count.setVisibility(View.GONE);
                cpmedicine_recycler.setVisibility(View.GONE);
            } else {
                cpmedicine_count.setVisibility(View.VISIBLE);
                cpmedicine_recycler.setVisibility(View.VISIBLE);
            }
        } else if (mAdapter2 == null) {
            // Without a cpmedicine adapter, only its count label is hidden; cpmedicine_recycler is
            // left as it is.
            cpmedicine_count.setVisibility(View.GONE);
            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            } else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                // The label embeds the list size, so 4 items read "汤方(4味药)".
                recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
                recipe_count.setVisibility(View.VISIBLE);
                medicine_recycler.setVisibility(View.VISIBLE);
            }
        } else {
            // When both adapters exist, each section is decided on its own, so one can be hidden
            // while the other shows.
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
            // The cpmedicine count view's text is never set in this file; only its visibility
            // changes.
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
