/*
 * Composes or edits a user's own prescription: a named list of medicine materials with dosages and
 * an integer ratio, sent to the server on save. initView builds an EditMaterialAdapter whose add
 * button and checkState callback route back to this activity. When the screen is opened with a
 * materials extra, initView also fills the name and list from the intent's JSON. Picks from
 * UserSearchMedicineActivity return through onActivityResult under request code 10, with their
 * dosages multiplied by mRatio. The ratio is read from and written to shared preferences under
 * RATIO.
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

import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserMedicineAddActivity extends BaseActivity {


    @Bind(R.id.medicine_recycler)
    RecyclerView medicine_recycler;

    @Bind(R.id.medicine_name_edit)
    EditText medicine_name_edit;


    @Bind(R.id.exchange)
    TextView exchange;

    @Bind(R.id.medicine_name_container)
    ViewGroup medicine_name_container;
    private EditMaterialAdapter mAdapter;
    @Bind(R.id.nav_title)
    TextView mTitle;
    /**
     * This multiplier is applied to picked dosages and passed to the adapter; exchange() keeps it
     * in step with the exchange label and the RATIO preference.
     */
    private int mRatio;
    public static final String RATIO = "ratio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference stores the ratio as a string, so it is parsed here; with nothing stored,
        // the default "3" gives 3.
        mRatio = Integer.parseInt((String) SPUtils.get(getBaseContext(), RATIO, "3"));
        setContentView(R.layout.activity_add_user_medicine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used by both launches of UserSearchMedicineActivity, and a
        // cancelled result leaves the list unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            // The picks arrive as a JSON array string; each element needs material_id, name and
            // dosage, and dosage must parse as a number.
            JsonArray materials = new JsonParser().parse(data.getStringExtra("materials")).getAsJsonArray();
            if (!(materials.size() == 0)) {
                for (int i = 0, j = materials.size(); i < j; i++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList.add(subMedicineBeen);
                    JsonObject subObject = materials.get(i).getAsJsonObject();
                    subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                    subMedicineBeen.name = subObject.get("name").getAsString();
                    // picked dosage is scaled by the current ratio
                    double dosage = Double.parseDouble(subObject.get("dosage").getAsString());
                    // Locale.ROOT keeps a dot as the decimal separator, so the string can be
                    // parsed again later; for example, dosage "10" with ratio 3 gives "30.0".
                    subMedicineBeen.dosage = String.format(Locale.ROOT, "%.1f", dosage * mRatio);
                }
            }
            if (mAdapter == null) {
                mAdapter = new EditMaterialAdapter(this, new ArrayList<LocalMedicineBeen>(), mRatio) {
                    @Override
                    public void checkState() {
                        UserMedicineAddActivity.this.checkState();
                    }
                };
            } else if (mAdapter.getDataList().isEmpty()) {
                mAdapter.addAll(dataList);
            } else {
                PrescriptionParseUtil.addAll(mAdapter, dataList);
            }
            checkState();
        }
    }

    @Override
    protected void initView() {
        // The anonymous subclass forwards the adapter's checkState to the activity's, so edits
        // inside the list update the count label and visibility.
        mAdapter = new EditMaterialAdapter(this, new ArrayList<LocalMedicineBeen>(), mRatio) {
            @Override
            public void checkState() {
                UserMedicineAddActivity.this.checkState();
            }
        };
        mAdapter.setOnAddClickListener(new EditMaterialAdapter.OnAddClickListener() {
            @Override
            public void onClicked() {
                startActivityForResult(new Intent(getBaseContext(), UserSearchMedicineActivity.class), 10);
            }
        });
        // The label shows the stored ratio text, and save() later sends this same text as the
        // ratio.
        exchange.setText((String) SPUtils.get(getBaseContext(), RATIO, "3"));
        medicine_recycler.setAdapter(mAdapter);
        medicine_recycler.addItemDecoration(new GridDecoration(UIUtils.dp2px(getBaseContext(), 1), 0xfff5f5f5));
        // A materials extra means an existing prescription is being edited: the title changes, and
        // the name and list are filled in. Dosages are taken as stored, without scaling by mRatio.
        if (getIntent().hasExtra("materials")) {
            mTitle.setText("编辑处方");
            medicine_name_edit.setText(getIntent().getStringExtra("name"));
            JsonParser parser = new JsonParser();
            JsonArray materials = parser.parse(getIntent().getStringExtra("materials")).getAsJsonArray();
            ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
            if (!(materials.size() == 0)) {
                for (int i = 0, j = materials.size(); i < j; i++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList.add(subMedicineBeen);
                    JsonObject subObject = materials.get(i).getAsJsonObject();
                    subMedicineBeen.material_id = subObject.get("material_id").getAsString();
                    subMedicineBeen.name = subObject.get("name").getAsString();
                    subMedicineBeen.dosage = subObject.get("dosage").getAsString();
                }
            }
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
                // Input that is not an integer, such as "2.5", fails parseInt and shows a prompt,
                // leaving the label, ratio and preference unchanged. A valid value updates all
                // three and the adapter, so later picks are scaled by it.
                try {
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
        // Nothing is sent when the list or the name is empty; each case shows its own prompt and
        // returns.
        if (mAdapter.getDataList().isEmpty()) {
            App.showMsg("请先添加药方");
            return;
        } else if (TextUtils.isEmpty(medicine_name_edit.getText())) {
            App.showMsg("请输入自定方名");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // medicine_id is added only when the launching intent supplied a non-empty one; otherwise
        // the request carries no id.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("medicine_id")))
            map.put("medicine_id", getIntent().getStringExtra("medicine_id"));
        JsonArray materials = new JsonArray();
        // Materials are written back in the same JSON shape that initView and onActivityResult
        // read, with each dosage as the adapter currently holds it.
        for (LocalMedicineBeen been : mAdapter.getDataList()) {
            JsonObject object = new JsonObject();
            materials.add(object);
            object.addProperty("material_id", been.material_id);
            object.addProperty("name", been.name);
            object.addProperty("dosage", been.dosage);
        }
        map.put("name", medicine_name_edit.getText().toString());
        map.put("materials", materials.toString());
        map.put("ratio", exchange.getText().toString());
        KLog.e(map.get("materials"));
        // The request runs on the io scheduler and its result is handled on the main thread.
        // bindToLifecycle ties the subscription to the activity's lifecycle. Only on success does
        // the activity return RESULT_OK to its caller and close.
        Api.getIntance().getService().addUserMedicine(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(UserMedicineAddActivity.this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }


    @Bind(R.id.recipe_count)
    TextView recipe_count;

    /**
     * Called by both the adapter and this activity after the list changes; a single non-empty
     * check sets the count label, list and name container visible or gone together.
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

    @Bind(R.id.root_view)
    ViewGroup root_view;
    @Bind(R.id.medicine_edit)
    TextView medicine_edit;
}
