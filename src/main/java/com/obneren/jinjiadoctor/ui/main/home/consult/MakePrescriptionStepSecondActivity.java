/*
 * Shows a read-only summary of a prescription and submits it. initView copies the patient and
 * diagnosis fields from the launching intent's extras into text views. It parses the materials and
 * cpmedicines JSON strings into two lists for the grids. It then builds the request map from every
 * extra, with those two entries replaced by trimmed arrays. checkState hides or shows each section
 * by whether its list is empty, and submit posts the map and, on success, finishes with RESULT_OK
 * so the caller learns the prescription was made.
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

import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MakePrescriptionStepSecondActivity extends BaseActivity {

    RecyclerView    medicine_recycler, cpmedicine_recycler;
    StaticMaterialAdapter   mAdapter;
    StaticCpmedicineAdapter mAdapter2;
    /**
     * Request body for makePrescription; it is filled once in initView and read in submit, so
     * submit relies on initView having run.
     */
    HashMap<String,String>  map            = new HashMap<>();
    TextView        recipe_count, cpmedicine_count;
    ViewGroup       medicine_unit_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_prescription_step_second);
    }

    /**
     * Looks up views in the layout that onCreate set, so that layout must be in place before this
     * runs. The steps at the end keep their order because the adapters must be filled before
     * checkState reads their lists.
     */
    @Override protected void initView() {

        recipe_count = (TextView) findViewById(R.id.recipe_count);
        cpmedicine_count = (TextView) findViewById(R.id.cpmedicine_count);

        medicine_recycler = (RecyclerView) findViewById(R.id.medicine_recycler);
        // Nested scrolling is off so the grid moves with its scrolling parent; a 1dp light-grey
        // decoration separates the cells.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(
                new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFf5f5f5));
        medicine_unit_container = (ViewGroup) findViewById(R.id.medicine_unit_container);

        cpmedicine_recycler = (RecyclerView) findViewById(R.id.cpmedicine_recycler);
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(
                new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xFFf5f5f5));

        // The launching intent must carry extras, because containsKey and keySet below are called
        // on this bundle directly.
        Bundle bundle = getIntent().getExtras();

        if (FormatCheckUtils.checkJsonParameter("first_consult_time", bundle))
            ((TextView) findViewById(R.id.first_consult_time)).setText(
                    bundle.getString("first_consult_time"));

        if (FormatCheckUtils.checkJsonParameter("name", bundle))
            ((TextView) findViewById(R.id.name)).setText(bundle.getString("name"));
        // The age gets the 岁 suffix, so "30" is shown as "30岁".
        if (FormatCheckUtils.checkJsonParameter("age", bundle))
            ((TextView) findViewById(R.id.age)).setText(
                    String.format("%s岁", bundle.getString("age")));
        // Any value other than exactly "male" shows 女.
        if (FormatCheckUtils.checkJsonParameter("sex", bundle))
            ((TextView) findViewById(R.id.sex)).setText(
                    TextUtils.equals(bundle.getString("sex"), "male") ? "男" : "女");

        if (FormatCheckUtils.checkJsonParameter("medical_history", bundle)) {
            ((TextView) findViewById(R.id.medical_history)).setText(
                    UIUtils.showTextWithoutNull(bundle.getString("medical_history"), ""));
        }

        if (FormatCheckUtils.checkJsonParameter("major_symptom", bundle))
            ((TextView) findViewById(R.id.major_symptom)).setText(
                    bundle.getString("major_symptom"));

        if (FormatCheckUtils.checkJsonParameter("habit", bundle))
            ((TextView) findViewById(R.id.habit)).setText(bundle.getString("habit"));

        if (FormatCheckUtils.checkJsonParameter("stage", bundle))
            ((TextView) findViewById(R.id.stage)).setText(bundle.getString("stage"));


        if (FormatCheckUtils.checkJsonParameter("symptoms", bundle))
            ((TextView) findViewById(R.id.symptoms)).setText(bundle.getString("symptoms"));

        if (FormatCheckUtils.checkJsonParameter("syndrome", bundle)) {
            ((TextView) findViewById(R.id.discriminate_description)).setText(
                    bundle.getString("syndrome"));
        }

        if (FormatCheckUtils.checkJsonParameter("pathogeny", bundle)) {
            ((TextView) findViewById(R.id.sick_reason)).setText(bundle.getString("pathogeny"));
        }

        // Unlike its neighbours, treatment is shown whenever the key exists, without the
        // checkJsonParameter test.
        if (bundle.containsKey("treatment")) {
            ((TextView) findViewById(R.id.treatment_description)).setText(
                    bundle.getString("treatment"));
        }

        // The number of doses gets the 帖 suffix, so "7" is shown as "7帖".
        if (FormatCheckUtils.checkJsonParameter("number", bundle)) {
            ((TextView) findViewById(R.id.count_em)).setText(
                    String.format("%s帖", bundle.getString("number")));
        }
        if (FormatCheckUtils.checkJsonParameter("prescribed", bundle)) {
            ((TextView) findViewById(R.id.doctor_advice)).setText(bundle.getString("prescribed"));
        }

        if (FormatCheckUtils.checkJsonParameter("remarks", bundle)) {
            ((TextView) findViewById(R.id.remark)).setText(bundle.getString("remarks"));
        }

        // dataList feeds the materials grid and array holds the outgoing materials; dataList2 and
        // array2 do the same for cpmedicines. Each list stays empty when its key is absent or its
        // array is empty.
        ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();

        ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();

        JsonArray array = new JsonArray();
        JsonArray array2 = new JsonArray();

        JsonParser parser = new JsonParser();
        if (bundle.containsKey("materials")) {
            // The extra must be a JSON array of objects, each with material_id, name and dosage. A
            // non-array makes getAsJsonArray throw, and a missing member makes get return null so
            // getAsString throws.
            JsonArray materials =parser.parse(bundle.getString("materials")).getAsJsonArray();
            if (materials.size() != 0) {
                for (int i = 0,
                     j = materials.size();
                     i < j; i++) {

                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList.add(subMedicineBeen);

                    JsonObject subObject = materials.get(i).getAsJsonObject();
                    subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                    subMedicineBeen.name = subObject.get("name").getAsString();
                    subMedicineBeen.dosage = subObject.get("dosage").getAsString();

                    // Each entry is rebuilt with only these three members, so any other members of
                    // the incoming element never reach the request.
                    JsonObject object = new JsonObject();
                    array.add(object);
                    object.addProperty("material_id", subMedicineBeen.material_id);
                    object.addProperty("name", subMedicineBeen.name);
                    object.addProperty("dosage", subMedicineBeen.dosage);
                }
            }
        }

        if (bundle.containsKey("cpmedicines")){
            JsonArray cpmedicines =parser.parse(bundle.getString("cpmedicines")).getAsJsonArray();

            if (cpmedicines.size() != 0) {
                for (int i = 0,
                     j = cpmedicines.size();
                     i < j; i++) {

                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList2.add(subMedicineBeen);

                    JsonObject subObject = cpmedicines.get(i).getAsJsonObject();
                    // Cpmedicines carry medicine_id where materials carry material_id.
                    subMedicineBeen.medicine_id = subObject.get("medicine_id").getAsString();
                    subMedicineBeen.name = subObject.get("name").getAsString();
                    subMedicineBeen.dosage = subObject.get("dosage").getAsString();

                    JsonObject object = new JsonObject();
                    array2.add(object);
                    object.addProperty("medicine_id", subMedicineBeen.medicine_id);
                    object.addProperty("name", subMedicineBeen.name);
                    // The dosage goes out under the key num, so
                    // {"medicine_id":"5","name":"X","dosage":"2"} is sent as
                    // {"medicine_id":"5","name":"X","num":"2"}.
                    object.addProperty("num", subMedicineBeen.dosage);
                }
            }
        }


        // Every extra is copied as a string; Bundle.getString returns null for a value of another
        // type, so such keys are put with null. The two puts below must come after this loop, or
        // the raw incoming strings would replace the rebuilt arrays.
        for (String s : bundle.keySet())
            map.put(s, bundle.getString(s));
        // Without a materials key this still puts the empty array "[]".
        map.put("materials", array.toString());
        map.put("cpmedicines", array2.toString());

        mAdapter = new StaticMaterialAdapter(dataList);
        mAdapter2 = new StaticCpmedicineAdapter(dataList2);

        medicine_recycler.setAdapter(mAdapter);
        cpmedicine_recycler.setAdapter(mAdapter2);

        // Runs after both adapters are set, so the visibility follows the parsed lists.
        checkState();
    }

    /**
     * Closes the screen without sending; no result is set, so the caller receives RESULT_CANCELED.
     */
    @OnClick(R.id.nav_menu_text) public void menu() {
        finish();
    }

    @OnClick(R.id.submit) public void submit() {
        // The request runs on the io scheduler and its results arrive on the main thread.
        // bindToLifecycle ties the subscription to this activity, so the callbacks stop once the
        // activity ends.
        Api.getIntance()
                .getService()
                .makePrescription(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    // Opens the login screen and reports true back to BaseResult.
                    @Override protected boolean onNotLoggedIn() {
                        startActivity(
                                new Intent(getBaseContext(), LoginActivity.class));
                        return true;
                    }

                    @Override protected boolean onErrorCode(JsonObject jsonObject) {
                        return super.onErrorCode(jsonObject);
                    }

                    @Override protected void onSuccess(JsonObject jsonObject) {
                        App.showMsg("开方成功");//after this event you don't need do anything
                        // Setting RESULT_OK before finish lets a caller that started this screen
                        // for a result see the success.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Hides each section whose list is empty and shows it otherwise. initView calls this after
     * assigning both adapters, so the final else branch is the one taken there; the first two
     * branches cover one adapter being null. For example, 3 materials and no cpmedicines shows the
     * unit container, the grid and "汤方(3味药)", and hides the cpmedicine label and grid.
     */
    private void checkState() {
        if (mAdapter != null || mAdapter2 != null) {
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
                    recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
                    recipe_count.setVisibility(View.VISIBLE);
                    medicine_recycler.setVisibility(View.VISIBLE);
                }
            } else {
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
}
