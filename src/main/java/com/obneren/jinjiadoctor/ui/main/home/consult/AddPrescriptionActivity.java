/*
 * Screen where a doctor builds a prescription from two lists, herbal materials and ready-made
 * medicines, each backed by an adapter whose changes call back into checkState to show or hide
 * sections. Items arrive from intent extras at start, from screens opened with request code 10
 * (search, custom prescription, the adapters' add buttons), and from a server lookup started by
 * the horizontal suggestion list. Incoming dosages from request code 10 are multiplied by mRatio,
 * an integer persisted under RATIO and editable via the exchange dialog. The menu action packs
 * both lists into strings and either returns them directly or first saves them on the server as a
 * named prescription.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.SPUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.oo.recyclerview.decorations.GridDecoration;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddPrescriptionActivity extends BaseActivity {
    /**
     * Preference key for the dosage multiplier; the value is stored and read back as a String,
     * default "3".
     */
    public static final String RATIO = "ratio";
    @Bind(R.id.root_view)
    ViewGroup root_view;
    @Bind(R.id.local_medicine_recycler)
    RecyclerView local_medicine_recycler;
    @Bind(R.id.medicine_edit)
    TextView medicine_edit;
    @Bind(R.id.medicine_name_edit)
    EditText medicine_name_edit;
    @Bind(R.id.recipe_count)
    TextView recipe_count;
    @Bind(R.id.medicine_recycler)
    RecyclerView medicine_recycler;
    @Bind(R.id.cpmedicine_count)
    TextView cpmedicine_count;
    @Bind(R.id.cpmedicine_recycler)
    RecyclerView cpmedicine_recycler;
    @Bind(R.id.exchange)
    TextView exchange;
    @Bind(R.id.save_container)
    ViewGroup save_container;
    @Bind(R.id.medicine_name_container)
    ViewGroup medicine_name_container;

    /**
     * Holds the herbal materials list; its emptiness drives checkState, the save toggle and the
     * save path in nav_menu_text.
     */
    private EditMaterialAdapter mAdapter;
    private EditCpmedicineAdapter mAdapter2;
    /**
     * Multiplier applied to dosages returned from request code 10 and passed to the materials
     * adapter.
     */
    private int mRatio;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference holds a String, so it is cast and parsed; exchange writes it with
        // String.valueOf, keeping this parse valid.
        mRatio = Integer.parseInt((String) SPUtils.get(getBaseContext(), RATIO, "3"));
        setContentView(R.layout.activity_add_prescription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is shared by the search screen, the custom prescription screen and both
        // adapters' add buttons, so a result from any of them is handled here.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("materials")) {
                ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                PrescriptionParseUtil.parse(data.getStringExtra("materials"), null, dataList, null);
                for (LocalMedicineBeen been : dataList) {
                    // Each returned dosage is scaled by the ratio and formatted with one decimal;
                    // with mRatio 3, a dosage of "2" becomes "6.0". Locale.ROOT keeps the
                    // separator a dot regardless of device locale.
                    Double d = Double.parseDouble(been.dosage);
                    been.dosage = String.format(Locale.ROOT, "%.1f", d * mRatio);
                }
                if (mAdapter == null) {
                    mAdapter = new EditMaterialAdapter(this, dataList, mRatio) {
                        @Override
                        public void checkState() {
                            AddPrescriptionActivity.this.checkState();
                        }
                    };
                } else {
                    // An empty list simply takes the new items; otherwise
                    // PrescriptionParseUtil.addAll combines them with those already shown.
                    if (mAdapter.getDataList().isEmpty()) {
                        mAdapter.addAll(dataList);
                    } else {
                        PrescriptionParseUtil.addAll(mAdapter, dataList);
                    }
                }
                checkState();
            }
            if (data.hasExtra("cpmedicines")) {
                ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                // Same scaling as for materials, but the string goes to the second parse argument
                // and fills the fourth list.
                PrescriptionParseUtil.parse(null, data.getStringExtra("cpmedicines"), null, dataList);
                for (LocalMedicineBeen been : dataList) {
                    Double d = Double.parseDouble(been.dosage);
                    been.dosage = String.format(Locale.ROOT, "%.1f", d * mRatio);
                }
                if (mAdapter2 == null) {
                    mAdapter2 = new EditCpmedicineAdapter(this, dataList) {
                        @Override
                        public void checkState() {
                            AddPrescriptionActivity.this.checkState();
                        }
                    };
                } else {
                    if (mAdapter2.getDataList().isEmpty()) {
                        mAdapter2.addAll(dataList);
                    } else {
                        PrescriptionParseUtil.addAll(mAdapter2, dataList);
                    }
                }
                checkState();
            }
        }
    }

    @Override
    protected void initView() {
        // Both adapters start empty and override checkState so any edit inside them refreshes the
        // section visibility here.
        mAdapter = new EditMaterialAdapter(this, new ArrayList<LocalMedicineBeen>(), mRatio) {
            @Override
            public void checkState() {
                AddPrescriptionActivity.this.checkState();
            }
        };
        // The add button inside each list opens the same search screen with request code 10, so
        // its result flows through onActivityResult.
        mAdapter.setOnAddClickListener(new EditMaterialAdapter.OnAddClickListener() {
            @Override
            public void onClicked() {
                startActivityForResult(
                        new Intent(getBaseContext(), SearchMedicineActivity.class),
                        10);
            }
        });
        mAdapter2 = new EditCpmedicineAdapter(this,
                new ArrayList<LocalMedicineBeen>()) {
            @Override
            public void checkState() {
                AddPrescriptionActivity.this.checkState();
            }
        };
        mAdapter2.setOnAddClickListener(new EditCpmedicineAdapter.OnAddClickListener() {
            @Override
            public void onClicked() {
                startActivityForResult(
                        new Intent(getBaseContext(), SearchMedicineActivity.class),
                        10);
            }
        });

        // Shows the stored ratio as text; addDoctorMedicine later sends this text as the "ratio"
        // value.
        exchange.setText((String) SPUtils.get(getBaseContext(), RATIO, "3"));
        local_medicine_recycler.setLayoutManager(new LinearLayoutManager(getBaseContext(),
                LinearLayoutManager.HORIZONTAL, false));
        local_medicine_recycler.addItemDecoration(new LinearDecoration(0, UIUtils.dp2px
                (getBaseContext(), 8), 0));
        medicine_recycler.setAdapter(mAdapter);
        cpmedicine_recycler.setAdapter(mAdapter2);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1),
                0xfff5f5f5));
        cpmedicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(),
                1), 0xfff5f5f5));

        // Prescriptions passed in at start replace the adapters' contents; unlike results from
        // request code 10, these dosages are not multiplied by mRatio here.
        if (getIntent().hasExtra("materials")) {
            final ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            PrescriptionParseUtil.parseMaterial(getIntent().getStringExtra("materials"), dataList);
            mAdapter.replace(dataList);
            checkState();
        }
        if (getIntent().hasExtra("cpmedicines")) {
            final ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            PrescriptionParseUtil.parseCpmedicine(getIntent().getStringExtra("cpmedicines"),
                    dataList);
            mAdapter2.replace(dataList);
            checkState();
        }
        // With nothing passed in, the search screen opens at once so the doctor can start adding
        // medicines.
        if (!getIntent().hasExtra("materials") && !getIntent().hasExtra("cpmedicines")) {
            medicine_edit();
        }
        save_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second child of save_container acts as a "save as named prescription"
                // toggle; it can only be switched on while the materials list has items, otherwise
                // each tap forces it off.
                if (mAdapter.getDataList().isEmpty()) {
                    save_container.getChildAt(1).setSelected(false);
                } else {
                    save_container.getChildAt(1).setSelected((!save_container.getChildAt(1).isSelected()));
                }

            }
        });

        // Optional JSON array of medicines shown as horizontal suggestions; tapping one asks the
        // server for matching prescriptions.
        String medicines = getIntent().getStringExtra("medicineList");
        if (!TextUtils.isEmpty(medicines)) {
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(medicines);
            JsonArray medicineList = je.getAsJsonArray();
            ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            for (int i = 0, m = medicineList.size(); i < m; i++) {
                JsonObject medicine = medicineList.get(i).getAsJsonObject();
                // Entries with a JSON null medicine_id are skipped, so only entries with an id
                // become suggestions.
                if (!medicine.get("medicine_id").isJsonNull()) {
                    LocalMedicineBeen been = new LocalMedicineBeen();
                    dataList.add(been);
                    been.medicine_id = medicine.get("medicine_id").getAsString();
                    been.name = medicine.get("medicine_name").getAsString();
                }
            }
            local_medicine_recycler.setAdapter(new LocalMedicineAdapter(dataList) {
                @Override public void getMatchedMedicinesAndMaterials(String medicine_name,
                                                                      String medicine_id) {
                    AddPrescriptionActivity.this.getMatchedMedicinesAndMaterials(medicine_name, medicine_id);
                }
            });
            // The suggestion row is hidden when no entry survived the null check.
            local_medicine_recycler.setVisibility(dataList.isEmpty()? View.GONE : View.VISIBLE);
        }
    }

    @OnClick(R.id.medicine_custom)
    public void medicine_custom() {
        // Uses request code 10 so its result is merged by onActivityResult like a search result.
        startActivityForResult(new Intent(getBaseContext(), CustomPrescriptionActivity.class),
                10);
    }

    @OnClick(R.id.exchange)
    public void exchange(final TextView v) {
        // Opens a dialog for a new ratio; only an integer reply is applied.
        NameDialog newFragment = NameDialog.newInstance("修改计量", 2);
        newFragment.setListener(new NameDialog.NameSuccessListener() {
            @Override
            public void success(String value) {
                try {
                    // A non-integer reply throws here and shows a message, leaving the text,
                    // mRatio, adapter and stored value unchanged.
                    int ratio = Integer.parseInt(value);
                    v.setText(String.valueOf(ratio));
                    mRatio = ratio;
                    // Only the materials adapter gets the new ratio; items already in the lists
                    // keep their dosages, and only later results are scaled by it.
                    mAdapter.setRatio(mRatio);
                    SPUtils.put(getBaseContext(), RATIO, String.valueOf(ratio));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    App.showMsg("请输入整数");
                }
            }
        });
        newFragment.show(getSupportFragmentManager(), "NameDialog");
    }

    @Override
    @Nullable
    @OnClick(R.id.nav_back)
    public void back() {
        // Attached only when the layout has a nav_back view.
        hideSoftBack();
    }

    @OnClick(R.id.medicine_edit)
    public void medicine_edit() {
        // Request code 10 makes the search result land in onActivityResult.
        startActivityForResult(new Intent(getBaseContext(), SearchMedicineActivity.class),
                       10);
    }

    @OnClick(R.id.nav_menu_text)
    public void nav_menu_text() {
        // Hides the keyboard first so any message below is not covered.
        UIUtils.hideSoftInput(medicine_name_edit);
        // Nothing to save when both lists are empty.
        if (mAdapter.getDataList().isEmpty() && mAdapter2.getDataList().isEmpty()) {
            App.showMsg("请先添加药方或者中成药");
            return;
        }
        // With the save toggle on, a prescription name is required.
        if (save_container.getChildAt(1).isSelected() && TextUtils.isEmpty(medicine_name_edit
                .getText())) {
            App.showMsg("请输入自定方名");
            return;
        }
        // Because of the check above, a toggled-on state here means a name exists, so this branch
        // returns locally unless the toggle is on and materials pack to a non-empty string; for
        // example, toggle off with three herbs returns immediately without a server call.
        if ((TextUtils.isEmpty(PrescriptionParseUtil.packingMaterial(mAdapter.getDataList()))
                || !save_container.getChildAt(1).isSelected() || TextUtils.isEmpty
                (medicine_name_edit.getText()))) {
            Intent intent = new Intent();
            // Only non-empty packed strings become extras, so the caller can test each key with
            // hasExtra.
            if (!TextUtils.isEmpty(PrescriptionParseUtil.packingMaterial(mAdapter.getDataList()))) {
                intent.putExtra("materials", PrescriptionParseUtil.packingMaterial(mAdapter
                        .getDataList()));
            }
            if (!TextUtils
                    .isEmpty(PrescriptionParseUtil.packingCpmedicine(mAdapter2.getDataList()))) {
                intent.putExtra("cpmedicines", PrescriptionParseUtil.packingCpmedicine(mAdapter2
                        .getDataList()));
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // Reached only with the toggle on, a name entered and non-empty packed materials; the
        // server save happens first and the result is returned from its callback.
        addDoctorMedicine(PrescriptionParseUtil.packingMaterial(mAdapter.getDataList()),
                PrescriptionParseUtil.packingCpmedicine(mAdapter2.getDataList()));
    }

    private void addDoctorMedicine(final String materials, final String cpmedicines) {
        HashMap<String, String> map = new HashMap<>();
        // The request carries the name, the packed materials and the ratio text; the ready-made
        // medicines string is not sent but is still put into the result.
        map.put("name", medicine_name_edit.getText().toString());
        map.put("materials", materials);
        map.put("ratio", exchange.getText().toString());
        KLog.e(map.get("materials"));
        // The result is set and the screen closed only from onSuccess, so the activity stays open
        // unless onSuccess runs. bindToLifecycle drops the callback once the activity is destroyed.
        Api.getIntance().getService().addDoctorMedicine(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject datas) {
                        Intent intent = new Intent();
                        if (!TextUtils.isEmpty(materials)) {
                            intent.putExtra("materials", materials);
                        }
                        if (!TextUtils.isEmpty(cpmedicines)) {
                            intent.putExtra("cpmedicines", cpmedicines);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * Recomputes visibility from both adapters: each list and its header show only when non-empty,
     * and the save toggle and name field show when either list has items.
     */
    private void checkState() {
        if (mAdapter.getDataList().isEmpty()) {
            recipe_count.setVisibility(View.GONE);
            medicine_recycler.setVisibility(View.GONE);
        } else {
            // Header shows the herb count, e.g. three items give "汤方(3味药)".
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
        // The save toggle and name field are hidden only when both lists are empty.
        if (mAdapter.getDataList().isEmpty() && mAdapter2.getDataList().isEmpty()) {
            save_container.setVisibility(View.GONE);
            medicine_name_container.setVisibility(View.GONE);
        } else {
            save_container.setVisibility(View.VISIBLE);
            medicine_name_container.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 根据搜索获取与之相关联的中药方和中成药
     * @param keywords 搜索的词
     * @param medicineId 关联获得的药材的 id
     */
    private void getMatchedMedicinesAndMaterials(String keywords, final String medicineId) {
        // Called from the suggestion list with the tapped medicine's name and id; results are
        // added to both lists.
        Api.getIntance().getService()
           .getMatchedMedicinesAndMaterials(keywords)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .compose(getThis().<JsonObject>bindToLifecycle())
           .subscribe(new BaseResult() {
               @Override protected void onSuccess(JsonObject o) {
                   ArrayList<LocalMedicineBeen> d1 = new ArrayList<>();
                   ArrayList<LocalMedicineBeen> d2 = new ArrayList<>();
                   // parseSearch splits the response into materials (d1) and ready-made medicines
                   // (d2), using medicineId; both go through PrescriptionParseUtil.addAll, which
                   // combines them with items already in each adapter.
                   PrescriptionParseUtil.parseSearch(o, d1, d2, medicineId);
                   PrescriptionParseUtil.addAll(mAdapter, d1);
                   PrescriptionParseUtil.addAll(mAdapter2, d2);
                   // The lists may have changed from empty, so section visibility is refreshed.
                   checkState();
               }
           });
    }

}
