/*
 * Lets the user search medicines and materials by keyword and returns the chosen entry to the
 * caller as JSON strings. click() checks the keyword after a 500 ms delay and then calls refresh.
 * refresh requests matches over the API and flattens the medicines, materials and cpmedicines
 * arrays into one LocalMedicineBeen list. That list replaces the contents of MedicineAdapter,
 * while mStateLayout is switched between numbered states. Tapping a row builds materials and
 * cpmedicines arrays from that item according to its view type, sets them as the RESULT_OK result
 * and finishes the activity.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchMedicineActivity extends BaseActivity {
    /**
     * The recycler view is built in code with the application context, not taken from the layout,
     * and is placed into mStateLayout in initView.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());

    /**
     * Binding tolerates a missing view, but initView, click and refresh use this field without a
     * null check, so the layout has to provide it.
     */
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    @Bind(R.id.keyword_input)
    EditText mKeyword;

    /**
     * The instance created in initView is kept for the activity's lifetime; refresh only clears
     * and refills its list.
     */
    MedicineAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_medicine);
    }

    /**
     * Bound to nav_back; the work is delegated to the base class's hideSoftBack.
     */
    @Override
    @Nullable
    @OnClick(R.id.nav_back)
    public void back() {
        hideSoftBack();
    }

    @Override
    protected void initView() {
        // Rows are stacked vertically, with LinearDecoration(1) drawn between them.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setAdapter(mAdapter = new MedicineAdapter(new ArrayList<LocalMedicineBeen>()));
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        // The recycler view is registered under key 0, which is the state refresh switches to when
        // results exist.
        mStateLayout.getViews().append(0, mRecyclerView);
        // Tapping the error view retries through click, so the same delay and empty check apply.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        // State 4 is shown before any search has run.
        mStateLayout.switchWithAnimation(4);
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter starts a search, and returning true consumes that
                // event; the matching key-down and all other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    return true;
                }
                return false;
            }
        });
        // Focus and the soft keyboard are requested 500 ms after initView, through the EditText's
        // message queue.
        mKeyword.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 500);
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // The keyword is read when the delayed runnable runs, not at the moment of the tap; an
        // empty keyword only shows a message and sends no request.
        mKeyword.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mKeyword.getText()))
                    App.showMsg("搜索内容为空");
                else {
                    // Focus moves to the state layout and the keyboard is hidden before the
                    // request is sent.
                    UIUtils.requestFocus(mStateLayout);
                    UIUtils.hideSoftInput(mStateLayout);
                    refresh(true);
                }
            }
        }, 500);
    }

    /**
     * 刷新数据
     *
     * @param isRefresh 是否是刷新状态，否则是加载更多
     */
    protected void refresh(boolean isRefresh) {
        // State 3 is shown while the request is pending, whatever the flag value.
        mStateLayout.switchWithAnimation(3);
        Api.getIntance().getService().getMatchedMedicinesAndMaterials(mKeyword.getText().toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    // A transport failure and an error-code reply both end in state 1.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    protected boolean onErrorCode(JsonObject o) {
                        mStateLayout.switchWithAnimation(1);
                        // The base class's return value is passed through unchanged, so the base
                        // class decides how the error code is treated.
                        return super.onErrorCode(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // All three keys must be present as arrays. Gson's get returns null for a
                        // missing key, and getAsJsonArray throws for a non-array, so either case
                        // fails before the list is built.
                        JsonArray medicines = o.get("medicines").getAsJsonArray();
                        JsonArray materials = o.get("materials").getAsJsonArray();
                        JsonArray cpmedicines = o.get("cpmedicines").getAsJsonArray();
                        ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                        // The list order is fixed: medicines first, then standalone materials,
                        // then cpmedicines.
                        if (medicines != null) {
                            LocalMedicineBeen medicineBeen;
                            JsonObject object;
                            JsonArray array;
                            JsonObject childObj;
                            LocalMedicineBeen childBeen;
                            for (int i = 0, j = medicines.size(); i < j; i++) {
                                dataList.add(medicineBeen = new LocalMedicineBeen());
                                object = medicines.get(i).getAsJsonObject();
                                medicineBeen.medicine_id = object.get("medicine_id").getAsString();
                                medicineBeen.name = object.get("name").getAsString();
                                // A medicine's own dosage is fixed at "0"; the real dosages are
                                // carried by its component materials.
                                medicineBeen.dosage = "0";
                                // Only medicines with a materials array get a non-null materials
                                // list, which makes them view type 1.
                                if (object.has("materials") && object.get("materials").isJsonArray()) {
                                    array = object.get("materials").getAsJsonArray();
                                    medicineBeen.materials = new ArrayList<>();
                                    for (int m = 0, n = array.size(); m < n; m++) {
                                        medicineBeen.materials.add(childBeen = new LocalMedicineBeen());
                                        childObj = array.get(m).getAsJsonObject();
                                        childBeen.material_id = childObj.get("material_id").getAsString();
                                        childBeen.name = childObj.get("name").getAsString();
                                        childBeen.dosage = childObj.get("dosage").getAsString();
                                        // A zero dosage written as "0", "0.0" or "0.00" becomes
                                        // "1"; other spellings such as "0.000" are kept as they
                                        // are.
                                        if (TextUtils.equals(childBeen.dosage, "0") || TextUtils.equals(childBeen.dosage, "0.0") || TextUtils.equals(childBeen.dosage, "0.00"))
                                            childBeen.dosage = "1";
                                    }
                                }
                            }
                        }
                        if (materials != null) {
                            LocalMedicineBeen medicineBeen;
                            JsonObject object;
                            for (int i = 0, j = materials.size(); i < j; i++) {
                                dataList.add(medicineBeen = new LocalMedicineBeen());
                                object = materials.get(i).getAsJsonObject();
                                medicineBeen.material_id = object.get("material_id").getAsString();
                                medicineBeen.name = object.get("name").getAsString();
                                // Standalone materials always get dosage "1" and have no
                                // medicine_id, so they are view type 0.
                                medicineBeen.dosage = "1";
                            }
                        }
                        if (cpmedicines != null) {
                            LocalMedicineBeen medicineBeen;
                            JsonObject object;
                            for (int i = 0, j = cpmedicines.size(); i < j; i++) {
                                dataList.add(medicineBeen = new LocalMedicineBeen());
                                object = cpmedicines.get(i).getAsJsonObject();
                                // cpmedicines keep a medicine_id and null materials, making them
                                // view type 2. A medicine without a materials array also lands in
                                // type 2, with dosage "0".
                                medicineBeen.medicine_id = object.get("medicine_id").getAsString();
                                medicineBeen.name = object.get("name").getAsString();
                                medicineBeen.dosage = "1";
                            }
                        }
                        // State 2 is chosen for an empty result and state 0 otherwise, which is
                        // the recycler view's key.
                        mStateLayout.switchWithAnimation(dataList.isEmpty() ? 2 : 0);
                        // Each response replaces the whole list instead of appending to it.
                        mAdapter.dataList.clear();
                        mAdapter.dataList.addAll(dataList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Shows each search result as a title row; a tap sends that item back to the caller and closes
     * the activity.
     */
    private class MedicineAdapter extends RecyclerView.Adapter<CommonHolder> {
        List<LocalMedicineBeen> dataList;

        public MedicineAdapter(List<LocalMedicineBeen> dataList) {
            this.dataList = dataList;
        }

        @Override
        public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type uses the same row layout; the type only changes what a tap returns.
            return CommonHolder.get(getBaseContext(), parent, R.layout.item_search_medicine_one);
        }

        @Override
        public void onBindViewHolder(CommonHolder holder, int position) {
            final LocalMedicineBeen item = dataList.get(position);
            // The view type is computed once at bind time and captured for the click handler.
            final int viewType = getItemViewType(position);
            holder.setText(R.id.title, item.name);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    JsonArray materials = new JsonArray();
                    JsonArray cpmedicines = new JsonArray();
                    JsonObject object;
                    // Type 2 sends a single cpmedicine object, and materials stays "[]".
                    if (viewType == 2) {
                        cpmedicines.add(object = new JsonObject());
                        object.addProperty("medicine_id", item.medicine_id);
                        object.addProperty("name", item.name);
                        object.addProperty("dosage", item.dosage);
                    } else if (viewType == 1) {
                        if (item.materials != null)
                            for (int i = 0, j = item.materials.size(); i < j; i++) {
                                materials.add(object = new JsonObject());
                                object.addProperty("material_id", item.materials.get(i).material_id);
                                object.addProperty("name", item.materials.get(i).name);
                                object.addProperty("dosage", item.materials.get(i).dosage);
                            }
                    } else {
                        materials.add(object = new JsonObject());
                        object.addProperty("material_id", item.material_id);
                        object.addProperty("name", item.name);
                        object.addProperty("dosage", item.dosage);
                    }
                    // Both extras are always set, and one of the two is an empty array.
                    intent.putExtra("materials", materials.toString());
                    intent.putExtra("cpmedicines", cpmedicines.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        /**
         * @return 1是汤方,2是中成药
         */
        @Override
        public int getItemViewType(int position) {
            // A non-null materials list gives 1; otherwise a non-empty medicine_id gives 2;
            // otherwise the result is 0.
            LocalMedicineBeen been = dataList.get(position);
            if (been.materials == null) {
                if (!TextUtils.isEmpty(been.medicine_id))
                    return 2;
                return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dataList == null ? 0 : dataList.size();
        }
    }
}
