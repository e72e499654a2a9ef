/*
 * Runs the first step of writing a prescription for one order. initView reads order_sn, loads the
 * patient sheet, shows its fields and copies them into a shared Bundle. The add and edit buttons
 * get listeners only once the sheet has arrived; they open AddPrescriptionActivity with request
 * code 10. Its result is parsed into a materials grid and a cpmedicines grid, and checkState then
 * sets which sections are visible. menu() adds the form texts and dose count to the bundle and
 * starts MakePrescriptionStepSecondActivity with code 11; an OK result from that step closes this
 * screen and hands order_sn back.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 开药
 */
public class MakePrescriptionStepFirstActivity extends BaseActivity {

    /**
     * Set by the generated view binder; every other view is looked up inside its content view in
     * initView, so it must be bound before initView runs.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Holds the materials parsed from the "materials" result string; stays null until the first
     * code-10 result.
     */
    StaticMaterialAdapter mAdapter;
    /**
     * Holds the cpmedicines parsed from the "cpmedicines" result string; like mAdapter, it stays
     * null until the first code-10 result.
     */
    StaticCpmedicineAdapter mAdapter2;

    /**
     * menu() parses its text as the dose count; empty text counts as zero.
     */
    TextView mCountEm;
    /**
     * checkState writes the material count into this label.
     */
    TextView recipe_count;
    TextView cpmedicine_count;
    /**
     * Shown only while the materials list is non-empty.
     */
    ViewGroup medicine_unit_container;
    RecyclerView medicine_recycler;
    RecyclerView cpmedicine_recycler;

    /**
     * Collects everything passed to the second step: order_sn, patient sheet fields, prescription
     * strings from the editor and the form texts read in menu(). A key stays until overwritten,
     * except prescription strings, which are removed when the editor returns none.
     */
    Bundle bundle = new Bundle();

    /**
     * Only sets the layout here; view lookups and the sheet request live in initView, which
     * depends on this layout's ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_prescription_step_first);
    }

    @Override
    protected void initView() {

        mCountEm = (TextView) mStateLayout.getContentView().findViewById(R.id.count_em);
        recipe_count = (TextView) mStateLayout.getContentView().findViewById(R.id.recipe_count);
        cpmedicine_count = (TextView) mStateLayout.getContentView().findViewById(R.id.cpmedicine_count);
        medicine_unit_container = (ViewGroup) mStateLayout.getContentView().findViewById(R.id.medicine_unit_container);
        medicine_recycler = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.medicine_recycler);
        // Both grids use two columns with 1dp separators, and they do not scroll separately as
        // nested children.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));
        cpmedicine_recycler = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFF5F5F5));

        // A missing extra gives null, which is still stored and sent with the request.
        final String order_sn = getIntent().getStringExtra("order_sn");
        KLog.e(order_sn);
        bundle.putString("order_sn", order_sn);

        // The sheet is fetched on the io scheduler and handled on the main thread. It is bound to
        // the lifecycle so onSuccess is not delivered after this screen is destroyed.
        Api.getIntance().getService()
                .getPatientSheet(order_sn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    // Each field is stored and shown only when checkJsonParameter accepts it; a
                    // rejected field leaves its bundle key unset and its view text as laid out.
                    @Override
                    protected void onSuccess(final JsonObject json) {
                        mStateLayout.switchWithAnimation(0);
                        if (FormatCheckUtils.checkJsonParameter("first_consult_time", json)) {
                            bundle.putString("first_consult_time", json.get("first_consult_time").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.first_consult_time).setText(json.get("first_consult_time").getAsString());
                        }

                        if (FormatCheckUtils.checkJsonParameter("name", json)) {
                            bundle.putString("name", json.get("name").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.name).setText(json.get("name").getAsString());
                        }

                        if (FormatCheckUtils.checkJsonParameter("age", json)) {
                            bundle.putString("age", json.get("age").getAsString());
                            // The bundle keeps the raw value while the view adds a suffix, e.g.
                            // "35" is stored and "35岁" is shown.
                            mStateLayout.<TextView>getTextView(R.id.age).setText(String.format("%s岁", json.get("age").getAsString()));
                        }

                        if (FormatCheckUtils.checkJsonParameter("sex", json)) {
                            bundle.putString("sex", json.get("sex").getAsString());
                            // Any value other than "male", including an empty one, is displayed as
                            // 女; the bundle keeps the raw string.
                            mStateLayout.<TextView>getTextView(R.id.sex).setText(TextUtils.equals(json.get("sex").getAsString(), "male") ? "男" : "女");
                        }

                        if (FormatCheckUtils.checkJsonParameter("medical_history", json)) {
                            bundle.putString("medical_history", json.get("medical_history").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.medical_history).setText(UIUtils.showTextWithoutNull(json.get("medical_history").getAsString(), ""));
                        }

                        if (FormatCheckUtils.checkJsonParameter("major_symptom", json)) {
                            bundle.putString("major_symptom", json.get("major_symptom").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.major_symptom).setText(json.get("major_symptom").getAsString());
                        }

                        if (FormatCheckUtils.checkJsonParameter("habit", json)) {
                            bundle.putString("habit", json.get("habit").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.habit).setText(json.get("habit").getAsString());
                        }
                        if (FormatCheckUtils.checkJsonParameter("stage", json)) {
                            bundle.putString("stage", json.get("stage").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.stage).setText(json.get("stage").getAsString());
                        }
                        if (FormatCheckUtils.checkJsonParameter("symptoms", json)) {
                            bundle.putString("symptoms", json.get("symptoms").getAsString());
                            mStateLayout.<TextView>getTextView(R.id.symptoms).setText(json.get("symptoms").getAsString());
                        }
                        // The listener is attached here so that it can capture json; on each click
                        // it sends the sheet's medicineList array to the editor as a JSON string.
                        mStateLayout.getContentView().findViewById(R.id.add_prescription).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBaseContext(), AddPrescriptionActivity.class);
                                intent.putExtra("medicineList", json.get("medicineList").getAsJsonArray().toString());
                                startActivityForResult(intent, 10);
                            }
                        });
                        // Does nothing while both lists are absent or empty; otherwise it reopens
                        // the editor with the current lists so that editing starts from them.
                        mStateLayout.getContentView().findViewById(R.id.recipe_edit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // only editable when at least one list holds medicines
                                if (mAdapter != null && !mAdapter.getDataList().isEmpty()
                                        || mAdapter2 != null && !mAdapter2.getDataList().isEmpty()) {
                                    Intent intent = new Intent(getBaseContext(), AddPrescriptionActivity.class);
                                    intent.putExtra("medicineList", json.get("medicineList").getAsJsonArray().toString());
                                    // Only non-empty lists are packed, so the editor receives an
                                    // extra only for a list that has items.
                                    if (mAdapter != null && !mAdapter.getDataList().isEmpty()) {
                                        intent.putExtra("materials", PrescriptionParseUtil.packingMaterial(mAdapter.getDataList()));
                                    }
                                    if (mAdapter2 != null && !mAdapter2.getDataList().isEmpty()) {
                                        intent.putExtra("cpmedicines", PrescriptionParseUtil.packingCpmedicine(mAdapter2.getDataList()));
                                    }
                                    startActivityForResult(intent, 10);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling the editor keeps both lists and the
     * bundle unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                // Each code-10 result replaces both lists; a missing extra empties that list and
                // removes its bundle key, so the bundle stays in step with what is shown.
                if (data.hasExtra("materials")) {
                    bundle.putString("materials", data.getStringExtra("materials"));
                    ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                    // Only the materials string and the first list are passed, with null for the
                    // cpmedicines pair.
                    PrescriptionParseUtil.parse(data.getStringExtra("materials"), null, dataList, null);
                    if (mAdapter == null) {
                        mAdapter = new StaticMaterialAdapter(dataList);
                    } else {
                        mAdapter.replace(dataList);
                    }
                    // The adapter is set again even when it is reused, so the grid is always bound
                    // to mAdapter.
                    medicine_recycler.setAdapter(mAdapter);
                } else {
                    bundle.remove("materials");
                    if (mAdapter == null) {
                        // An adapter is created even for an empty list, so after any code-10
                        // result both adapters are non-null and checkState tells them apart by
                        // emptiness.
                        mAdapter = new StaticMaterialAdapter(new ArrayList<LocalMedicineBeen>());
                    } else {
                        mAdapter.clear();
                    }
                    medicine_recycler.setAdapter(mAdapter);
                }

                if (data.hasExtra("cpmedicines")) {
                    bundle.putString("cpmedicines", data.getStringExtra("cpmedicines"));
                    ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();
                    // Mirrors the materials parse, with the string and list passed in the second
                    // position.
                    PrescriptionParseUtil.parse(null, data.getStringExtra("cpmedicines"), null, dataList2);
                    if (mAdapter2 == null) {
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);
                    } else {
                        mAdapter2.replace(dataList2);
                    }
                    cpmedicine_recycler.setAdapter(mAdapter2);
                } else {
                    bundle.remove("cpmedicines");
                    if (mAdapter2 == null) {
                        mAdapter2 = new StaticCpmedicineAdapter(new ArrayList<LocalMedicineBeen>());
                    } else {
                        mAdapter2.clear();
                    }
                    cpmedicine_recycler.setAdapter(mAdapter2);
                }
                // Runs only after both lists are updated, because visibility depends on both.
                checkState();
            } else if (requestCode == 11) {
                // Code 11 is the second step finishing with OK: this screen returns the same
                // order_sn to its caller and closes.
                Intent intent = new Intent();
                intent.putExtra("order_sn", getIntent().getStringExtra("order_sn"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @OnClick(R.id.nav_menu_text)
    public void menu() {
        // The text is parsed as an integer, e.g. "3" gives 3; text that is not a valid integer
        // makes parseInt throw NumberFormatException.
        int count = 0;
        if (!TextUtils.isEmpty(mCountEm.getText())) {
            count = Integer.parseInt(mCountEm.getText().toString());
        }

        // Only non-empty texts are stored, and keys stay until overwritten, so clearing a field
        // after an earlier menu() call leaves its old value in the bundle.
        if (!TextUtils.isEmpty((((TextView) mStateLayout.getContentView().findViewById(R.id.discriminate_description))).getText())) {
            bundle.putString("syndrome", (((TextView) mStateLayout.getContentView().findViewById(R.id.discriminate_description))).getText().toString());
        }

        if (!TextUtils.isEmpty((((TextView) mStateLayout.getContentView().findViewById(R.id.sick_reason))).getText())) {
            bundle.putString("pathogeny", (((TextView) mStateLayout.getContentView().findViewById(R.id.sick_reason))).getText().toString());
        }

        if (!TextUtils.isEmpty((((TextView) mStateLayout.getContentView().findViewById(R.id.treatment_description))).getText())) {
            bundle.putString("treatment", (((TextView) mStateLayout.getContentView().findViewById(R.id.treatment_description))).getText().toString());
        }

        if (!TextUtils.isEmpty((((TextView) mStateLayout.getContentView().findViewById(R.id.doctor_advice))).getText())) {
            bundle.putString("prescribed", (((TextView) mStateLayout.getContentView().findViewById(R.id.doctor_advice))).getText().toString());
        }

        if (!TextUtils.isEmpty((((TextView) mStateLayout.getContentView().findViewById(R.id.remark))).getText())) {
            bundle.putString("remarks", (((TextView) mStateLayout.getContentView().findViewById(R.id.remark))).getText().toString());
        }

        // The check reads the bundle strings and not the adapters; a missing or empty "materials"
        // string counts as no materials.
        if (TextUtils.isEmpty(bundle.getString("materials")) && TextUtils.isEmpty(bundle.getString("cpmedicines"))) {
            App.showMsg("方药为空");
        } else if (count <= 0) {
            App.showMsg("帖数为零");
        } else {
            // The count is stored only once both checks pass, so the second step always gets a
            // number of at least 1.
            bundle.putString("number", String.valueOf(count));
            Intent intent = new Intent(getBaseContext(), MakePrescriptionStepSecondActivity.class);
            intent.putExtras(bundle);
            // The result comes back through onActivityResult as request code 11.
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Decides visibility from whether each adapter is null or empty. Example: three materials and
     * no cpmedicines shows prescription_content, the unit container, the label "汤方(3味药)" and the
     * materials grid, and hides the cpmedicine label and grid; add_prescription is shown only
     * while both adapters are null.
     */
    private void checkState() {
        if (mAdapter == null && mAdapter2 == null) {
            mStateLayout.getContentView().findViewById(R.id.add_prescription).setVisibility(View.VISIBLE);
            mStateLayout.getContentView().findViewById(R.id.prescription_content).setVisibility(View.GONE);
        } else if (mAdapter == null) {
            mStateLayout.getContentView().findViewById(R.id.add_prescription).setVisibility(View.GONE);
            mStateLayout.getContentView().findViewById(R.id.prescription_content).setVisibility(View.VISIBLE);
            // Without a materials adapter the unit container is hidden; the materials label and
            // grid are not changed in this branch.
            medicine_unit_container.setVisibility(View.GONE);
            if (mAdapter2.getDataList().isEmpty()) {
                cpmedicine_count.setVisibility(View.GONE);
                cpmedicine_recycler.setVisibility(View.GONE);
            } else {
                cpmedicine_count.setVisibility(View.VISIBLE);
                cpmedicine_recycler.setVisibility(View.VISIBLE);
            }
        } else if (mAdapter2 == null) {
            mStateLayout.getContentView().findViewById(R.id.add_prescription).setVisibility(View.GONE);
            mStateLayout.getContentView().findViewById(R.id.prescription_content).setVisibility(View.VISIBLE);
            // Without a cpmedicines adapter its label is hidden; its grid is not changed in this
            // branch.
            cpmedicine_count.setVisibility(View.GONE);
            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            } else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                // The label text is rebuilt from the current size each time, so it tracks
                // replace() and clear().
                recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
                recipe_count.setVisibility(View.VISIBLE);
                medicine_recycler.setVisibility(View.VISIBLE);
            }
        } else {
            mStateLayout.getContentView().findViewById(R.id.add_prescription).setVisibility(View.GONE);
            mStateLayout.getContentView().findViewById(R.id.prescription_content).setVisibility(View.VISIBLE);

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


            // cpmedicine_count is only shown or hidden; its text is never set in this class.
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
