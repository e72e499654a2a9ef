/*
 * Shows one archived consultation: text from the prescription's syndrome, pathogeny, treatment,
 * number and prescribed fields, plus two grids listing its materials and its cpmedicines. initView
 * fetches the views inside the state layout, configures both grids and requests the archive record
 * named by the intent's "data" extra. On success, the prescriptionInfo object fills the text
 * views. Its two arrays are then parsed into lists that back new adapters, and checkState shows or
 * hides each medicine section depending on whether its list is empty. A failed request switches
 * the state layout instead.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionParseUtil;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticCpmedicineAdapter;
import com.obneren.jinjiadoctor.ui.main.home.consult.StaticMaterialAdapter;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArchiveConsultInfoActivity extends BaseActivity {

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;

    // 汤方
    TextView recipe_count;

    // 用药信息——药材
    RecyclerView medicine_recycler;

    /**
     * Unit header for the material grid, hidden together with recipe_title_container whenever that
     * grid has nothing to show.
     */
    ViewGroup medicine_unit_container;

    // 汤方父布局
    ViewGroup recipe_title_container;

    // 成药
    TextView cpmedicine_count;

    // 用药信息——成药
    RecyclerView cpmedicine_recycler;

    /**
     * Created only in onSuccess, so both stay null until a request succeeds; checkState reads
     * them.
     */
    StaticMaterialAdapter mAdapter;
    StaticCpmedicineAdapter mAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_consult);
    }

    @Override
    protected void initView() {
        mTitle.setText("咨询");


        // These views live in the state layout's content and are fetched by id here, which
        // requires mStateLayout to be bound already.
        recipe_count = ((TextView)mStateLayout.getView(R.id.recipe_count));
        medicine_recycler = ((RecyclerView)mStateLayout.getView(R.id.medicine_recycler));
        // Both grids use two columns, take no part in nested scrolling and draw a 1dp divider in
        // #f5f5f5, converted to pixels for the screen density.
        medicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        medicine_recycler.setNestedScrollingEnabled(false);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), Color.parseColor("#f5f5f5")));

        medicine_unit_container = ((ViewGroup)mStateLayout.getView(R.id.medicine_unit_container));
        recipe_title_container = ((ViewGroup)mStateLayout.getView(R.id.recipe_title_container));
        cpmedicine_count = ((TextView)mStateLayout.getView(R.id.cpmedicine_count));

        cpmedicine_recycler = ((RecyclerView)mStateLayout.getView(R.id.cpmedicine_recycler));
        cpmedicine_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        cpmedicine_recycler.setNestedScrollingEnabled(false);
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), Color.parseColor("#f5f5f5")));



        // The archive id comes from the "data" extra. The request runs on io, returns on the main
        // thread and ends with the activity lifecycle.
        Api.getIntance().getService()
                .getArchiveInfo(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(JsonObject JsonObject) {
                        // The layout switches to state 0 for every result, before
                        // BaseResult.onNext handles it.
                        mStateLayout.switchWithAnimation(0);
                        super.onNext(JsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // prescriptionInfo is read without a check: if the key is absent, get
                        // returns null and this call throws.
                        JsonObject o = jsonObject.get("prescriptionInfo").getAsJsonObject();
                        // Each text view is filled only when FormatCheckUtils accepts its key;
                        // otherwise it keeps the text it already has.
                        if (FormatCheckUtils.checkJsonParameter("syndrome", o)) {
                            ((TextView)mStateLayout.getView(R.id.discriminate_description)).setText(o.get("syndrome").getAsString());
                        }
                        if (FormatCheckUtils.checkJsonParameter("pathogeny", o)) {//病因
                            ((TextView)mStateLayout.getView(R.id.sick_reason)).setText(o.get("pathogeny").getAsString());
                        }
                        if (FormatCheckUtils.checkJsonParameter("treatment", o)) {
                            ((TextView)mStateLayout.getView(R.id.treatment_description)).setText(o.get("treatment").getAsString());
                        }
                        // Formatting with a lone %s gives the string back unchanged.
                        if (FormatCheckUtils.checkJsonParameter("number", o)) {
                            ((TextView)mStateLayout.getView(R.id.count_em)).setText(String.format("%s", o.get("number").getAsString()));
                        }
                        if (FormatCheckUtils.checkJsonParameter("prescribed", o)) {//医嘱
                            ((TextView)mStateLayout.getView(R.id.doctor_advice)).setText(o.get("prescribed").getAsString());
                        }

                        // The lists start empty, so a missing or non-array materials or
                        // cpmedicines key yields an empty adapter rather than a null one, and
                        // checkState then hides that section.
                        ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                        ArrayList<LocalMedicineBeen> dataList2 = new ArrayList<>();
                        if ((o.has("materials")) && (o.get("materials").isJsonArray())) {//解析药材
                            PrescriptionParseUtil.parseMaterial(o.get("materials").getAsJsonArray(), dataList);
                        }
                        if ((o.has("cpmedicines")) && (o.get("cpmedicines").isJsonArray())) {//解析成药
                            PrescriptionParseUtil.parseCpmedicine(o.get("cpmedicines").getAsJsonArray(), dataList2);
                        }
                        // Logs how many cpmedicine entries were parsed.
                        KLog.e(Integer.valueOf(dataList2.size()));

                        // Each successful result replaces any earlier adapters.
                        mAdapter = new StaticMaterialAdapter(dataList);
                        mAdapter2 = new StaticCpmedicineAdapter(dataList2);

                        medicine_recycler.setAdapter(mAdapter);
                        cpmedicine_recycler.setAdapter(mAdapter2);

                        // Must follow the adapter assignment, because visibility depends on each
                        // adapter's list.
                        checkState();
                    }
                });
    }


    /**
     * Sets section visibility from the two adapters. With both null nothing changes, and a null
     * adapter hides its own section's headers. Otherwise each section is shown only when its list
     * is non-empty. At the call in onSuccess both adapters are set, so the last branch runs there.
     */
    private void checkState()// 用药信息显示状态
    {
        if ((mAdapter == null) && (mAdapter2 == null))
            return;
        if (mAdapter == null) {
            medicine_unit_container.setVisibility(View.GONE);
            recipe_title_container.setVisibility(View.GONE);
            if (!mAdapter2.getDataList().isEmpty()) {
                cpmedicine_count.setVisibility(View.VISIBLE);
                cpmedicine_recycler.setVisibility(View.VISIBLE);
            }
            else {
                cpmedicine_count.setVisibility(View.GONE);
                cpmedicine_recycler.setVisibility(View.GONE);
            }
        }
        else if (mAdapter2 == null)
        {
            cpmedicine_count.setVisibility(View.GONE);
            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_title_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            }
            else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                recipe_title_container.setVisibility(View.VISIBLE);
                // The header counts the material entries; for example, three materials give
                // 汤方(3味药).
                recipe_count.setText(new StringBuilder().append("汤方(").append(mAdapter.getDataList().size()).append("味药)").toString());
                recipe_count.setVisibility(View.VISIBLE);
                medicine_recycler.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mAdapter.getDataList().isEmpty()) {
                medicine_unit_container.setVisibility(View.GONE);
                recipe_title_container.setVisibility(View.GONE);
                recipe_count.setVisibility(View.GONE);
                medicine_recycler.setVisibility(View.GONE);
            }
            else {
                medicine_unit_container.setVisibility(View.VISIBLE);
                recipe_title_container.setVisibility(View.VISIBLE);
                // Same count header as in the branch where only the material adapter is set.
                recipe_count.setText(new StringBuilder().append("汤方(").append(mAdapter.getDataList().size()).append("味药)").toString());
                recipe_count.setVisibility(View.VISIBLE);
                medicine_recycler.setVisibility(View.VISIBLE);
            }
            // The cpmedicine section is judged on its own, so either section can show while the
            // other stays hidden.
            if (mAdapter2.getDataList().isEmpty()) {
                cpmedicine_count.setVisibility(View.GONE);
                cpmedicine_recycler.setVisibility(View.GONE);
            }
            else {
                cpmedicine_count.setVisibility(View.VISIBLE);
                cpmedicine_recycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
