/*
 * Edits one saved custom prescription: its name, its list of medicines and a dosage ratio.
 * initView fills the list from the "name" and "materials" intent extras. Adding medicines opens
 * UserSearchMedicineActivity with request code 10, and onActivityResult parses the picked items,
 * scales their dosages by mRatio and merges them into the adapter. save sends the list, the name
 * and the ratio label together with the "medicine_id" extra to updateUserMedicine, then finishes
 * with RESULT_OK. checkState re-runs after every list change, including changes made inside the
 * adapter, to show or hide the sections.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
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
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.ui.main.home.consult.EditMaterialAdapter;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionParseUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.SPUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserMedicineEditActivity extends BaseActivity {
    /**
     * The preference key for the ratio, which is stored as a String and read in both onCreate and
     * initView.
     */
    public static final String RATIO = "ratio";

    @Bind(R.id.root_view)
    ViewGroup root_view;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.recipe_count)
    TextView recipe_count;
    @Bind(R.id.medicine_recycler)
    RecyclerView medicine_recycler;
    @Bind(R.id.medicine_edit)
    TextView medicine_edit;
    @Bind(R.id.medicine_name_edit)
    EditText medicine_name_edit;
    @Bind(R.id.exchange)
    TextView exchange;
    @Bind(R.id.medicine_name_container)
    ViewGroup medicine_name_container;

    private EditMaterialAdapter mAdapter;

    /**
     * The multiplier applied to dosages that come back from the search screen; it is also handed
     * to the adapter and changed through exchange.
     */
    private int mRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ratio is parsed before setContentView; with no stored value it defaults to 3, and
        // exchange only ever stores strings that parsed as int.
        mRatio = Integer.parseInt((String) SPUtils.get(getBaseContext(), RATIO, "3"));

        setContentView(R.layout.activity_add_user_medicine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is used by both launches of the search screen, the adapter's add button
        // and medicine_edit; cancelled results and other codes are ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            JsonArray materials = new JsonParser().parse(data.getStringExtra("materials")).getAsJsonArray();
            if (materials.size() != 0) {
                for (int i = 0, j = materials.size(); i < j; i++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList.add(subMedicineBeen);
                    JsonObject subObject = materials.get(i).getAsJsonObject();
                    subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                    subMedicineBeen.name = subObject.get("name").getAsString();
                    // Picked dosages are scaled by the current ratio
                    double dosage = Double.parseDouble(subObject.get("dosage").getAsString());
                    // For example, dosage "10" with ratio 3 becomes "30.0" and "2.5" becomes
                    // "7.5"; Locale.ROOT keeps the decimal point as '.' whatever the device locale
                    // is.
                    subMedicineBeen.dosage = String.format(Locale.ROOT, "%.1f", dosage * mRatio);
                }
            }
            if (mAdapter == null) {
                mAdapter = new EditMaterialAdapter(this, new ArrayList<>(), mRatio) {
                    @Override
                    public void checkState() {
                        UserMedicineEditActivity.this.checkState();
                    }
                };
            } else if (mAdapter.getDataList().isEmpty()) {
                // With an empty list the scaled items are appended as they are.
                mAdapter.addAll(dataList);
            } else {
                // With items already listed, the picked items are merged through
                // PrescriptionParseUtil.addAll rather than appended directly.
                PrescriptionParseUtil.addAll(mAdapter, dataList);
            }
            // Updates the count label and the visibility of the sections to match the new list
            // size.
            checkState();
        }
    }

    @Override
    protected void initView() {
        mTitle.setText("编辑处方");
        // The anonymous subclass routes the adapter's checkState to the activity's own checkState,
        // so edits made inside the list also refresh the count and visibility.
        mAdapter = new EditMaterialAdapter(this, new ArrayList<>(), mRatio) {
            @Override
            public void checkState() {
                UserMedicineEditActivity.this.checkState();
            }
        };
        mAdapter.setOnAddClickListener(new EditMaterialAdapter.OnAddClickListener() {
            @Override
            public void onClicked() {
                startActivityForResult(new Intent(getBaseContext(), UserSearchMedicineActivity.class), 10);
            }
        });
        // The label shows the stored ratio text, and save sends this label's text as "ratio", so
        // the label and mRatio have to be kept in step.
        exchange.setText((String) SPUtils.get(getBaseContext(), RATIO, "3"));
        medicine_recycler.setAdapter(mAdapter);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1.0F), 0xfff5f5f5));
        // Only a launch that carries "materials", such as a tap on a list item in the manager
        // screen, prefills the name and the list.
        if (getIntent().hasExtra("materials")) {
            mTitle.setText("编辑处方");
            medicine_name_edit.setText(getIntent().getStringExtra("name"));
            JsonArray materials = new JsonParser().parse(getIntent().getStringExtra("materials")).getAsJsonArray();
            ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            if (materials.size() != 0) {
                for (int i = 0, j = materials.size(); i < j; i++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList.add(subMedicineBeen);
                    JsonObject subObject = materials.get(i).getAsJsonObject();
                    subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                    subMedicineBeen.name = subObject.get("name").getAsString();
                    // Dosages from the intent are copied unchanged, unlike the ones picked in
                    // onActivityResult, which are multiplied by mRatio.
                    subMedicineBeen.dosage = subObject.get("dosage").getAsString();
                }
            }
            // replace swaps in the whole list, and checkState then shows the sections when the
            // list is non-empty.
            mAdapter.replace(dataList);
            checkState();
        }
    }

    @OnClick(R.id.medicine_edit)
    public void medicine_edit() {
        startActivityForResult(new Intent(getBaseContext(), UserSearchMedicineActivity.class), 10);
    }

    @OnClick(R.id.exchange)
    public void exchange(final TextView view) {
        NameDialog dialog = NameDialog.newInstance("修改计量", 2);
        dialog.setListener(new NameDialog.NameSuccessListener() {
            @Override
            public void success(String content) {
                try {
                    // The entry must parse as an int: "5" sets the label, mRatio and the adapter's
                    // ratio and persists "5", while "2.5" or an empty entry throws and leaves
                    // everything unchanged except for the prompt.
                    int c = Integer.parseInt(content);
                    view.setText(String.valueOf(c));
                    mRatio = c;
                    mAdapter.setRatio(mRatio);
                    SPUtils.put(getBaseContext(), RATIO, String.valueOf(c));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    App.showMsg("请输入整数");
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "NameDialog");
    }

    @OnClick(R.id.nav_menu_text)
    public void save() {
        // Checks run in order, empty list first and then empty name, and only when both pass is a
        // request sent.
        if (mAdapter.getDataList().isEmpty()) {
            App.showMsg("请先添加药方");
        } else if (TextUtils.isEmpty(medicine_name_edit.getText())) {
            App.showMsg("请输入自定方名");
        } else {
            JsonArray materials = new JsonArray();
            // Each entry is written with the same three keys that initView and onActivityResult
            // read, so the saved list can be reopened here.
            for (LocalMedicineBeen been : mAdapter.getDataList()) {
                JsonObject jsonObject = new JsonObject();
                materials.add(jsonObject);
                jsonObject.addProperty("material_id", been.material_id);
                jsonObject.addProperty("name", been.name);
                jsonObject.addProperty("dosage", been.dosage);
            }
            Map<String, String> map = new HashMap<>();
            map.put("name", medicine_name_edit.getText().toString());
            map.put("materials", materials.toString());
            map.put("ratio", exchange.getText().toString());
            KLog.e(map.get("materials"));
            // The id comes from the "medicine_id" extra that the manager screen puts when an item
            // is tapped.
            map.put("user_medicine_id", getIntent().getStringExtra("medicine_id"));
            // The request runs on the io scheduler and results arrive on the main thread;
            // bindToLifecycle ties the subscription to this activity's lifecycle.
            Api.getIntance().getService().updateUserMedicine(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject json) {
                            // RESULT_OK makes the manager screen, which started this activity with
                            // code 10, reload its list.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        }
    }

    /**
     * All three sections, the count, the list and the name field, are shown together or hidden
     * together; for example, 4 items give the label "汤方(4味药)".
     */
    private void checkState() {
        if (!mAdapter.getDataList().isEmpty()) {
            recipe_count.setText("汤方(" + mAdapter.getDataList().size() + "味药)");
            recipe_count.setVisibility(View.VISIBLE);
            medicine_recycler.setVisibility(View.VISIBLE);
        } else {
            recipe_count.setVisibility(View.GONE);
            medicine_recycler.setVisibility(View.GONE);
        }
        if (!mAdapter.getDataList().isEmpty()) {
            medicine_name_container.setVisibility(View.VISIBLE);
        } else {
            medicine_name_container.setVisibility(View.GONE);
        }
    }
}
