/*
 * Searches medicines and materials by keyword and hands the picked one back to the caller as a
 * JSON string. initView puts a list inside a state layout and opens the keyboard; pressing Enter
 * or the nav menu text runs refresh, which sends the keyword to the service and, on the main
 * thread, flattens the reply into LocalMedicineBeen rows held by MedicineAdapter. Tapping a row
 * packs its materials into a JSON array, returns it as the "materials" extra with RESULT_OK and
 * finishes. The state layout key follows each step: 3 once a search starts, 1 on failure, 2 for no
 * results and 0 for the list.
 */
package com.obneren.jinjiadoctor.ui.user;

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

public class UserSearchMedicineActivity extends BaseActivity {
    @Bind(R.id.keyword_input)
    EditText mKeyword;
    /**
     * Built in code with the application context rather than inflated from the layout; initView
     * registers it with the state layout, which shows it only under key 0.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Null until initView replaces it with an adapter over an empty list.
     */
    MedicineAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_medicine);
    }

    /**
     * Sets the empty view's text to a no-results message, shown under key 2 when a search returns
     * nothing, then builds the list, wires retry and key handling, and finally focuses the keyword
     * box.
     */
    @Override
    protected void initView() {
        ((TextView) mStateLayout.getEmptyView()
                                .findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        // A vertical list with a divider decoration; loading more is switched off, and each search
        // replaces the whole list rather than appending to it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.addItemDecoration(new LinearDecoration(1));

        // The adapter keeps this list, and onSuccess refills it in place. mAdapter must therefore be
        // set before any search completes.
        mRecyclerView.setAdapter(mAdapter = new MedicineAdapter(new ArrayList<LocalMedicineBeen>()));
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                UserSearchMedicineActivity.this.refresh(false);
            }
        });

        // Registers the list under key 0. onSuccess switches to key 0 when the results are non-empty.
        mStateLayout.getViews()
                    .append(0, mRecyclerView);
        // Tapping the state layout's error view retries with the current keyword: it switches to
        // key 3 at once and reissues the request.
        mStateLayout.getErrorView()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mStateLayout.switchWithAnimation(3);
                            refresh(true);
                        }
                    });
        // The screen starts on key 4, before any search has been made.
        mStateLayout.switchWithAnimation(4);

        // Only the release of the Enter key starts a search, and only that event is reported as
        // handled, so other keys and the Enter press itself reach the EditText as usual.
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The search waits 500 ms; focus moves to the state layout and the
                        // keyboard is hidden before the request starts, the same steps click()
                        // takes.
                        mKeyword.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UIUtils.requestFocus(mStateLayout);
                                UIUtils.hideSoftInput(mStateLayout);
                                refresh(true);
                            }
                        }, 500);
                        result = true;
                    }
                }
                return result;
            }
        });
        // Opens the keyboard on the keyword box 500 ms after setup so the user can type at once.
        mKeyword.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(getBaseContext());
            }
        }, 500);
    }

    /**
     * Bound by the view binder only when nav_menu_text exists; runs the same delayed focus, hide
     * and search sequence as the Enter key.
     */
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        mKeyword.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh(true);
            }
        }, 500);
    }

    /**
     * Shows key 3, then sends the keyword text exactly as typed, an empty string included, to
     * getMatchedMedicinesAndMaterials. The request runs on an io thread and its callbacks on the
     * main thread, and bindToLifecycle ties the subscription to this activity's lifecycle.
     */
    protected void refresh(boolean refresh) {
        mStateLayout.switchWithAnimation(3);
        Api.getIntance()
           .getService()
           .getMatchedMedicinesAndMaterials(mKeyword.getText()
                                                    .toString())
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .compose(getThis().bindToLifecycle())
           .subscribe(new BaseResult() {
               // Network or stream failures switch to key 1 after the base handling runs.
               @Override
               public void onError(Throwable e) {
                   super.onError(e);
                   mStateLayout.switchWithAnimation(1);
               }

               // Error codes in the reply also switch to key 1; the base result decides the return
               // value.
               @Override
               protected boolean onErrorCode(JsonObject o) {
                   mStateLayout.switchWithAnimation(1);
                   return super.onErrorCode(o);
               }

               // Flattens the reply into one list: every entry of "medicines" first, then every
               // entry of "materials". A key that is missing or not an array is skipped, so a
               // reply with neither gives an empty list and key 2.
               @Override
               protected void onSuccess(JsonObject o) {
                   JsonArray medicines = o.has("medicines") && o.get("medicines")
                                                                .isJsonArray() ? o.get("medicines")
                                                                                  .getAsJsonArray() : null;
                   JsonArray materials = o.has("materials") && o.get("materials")
                                                                .isJsonArray() ? o.get("materials")
                                                                                  .getAsJsonArray() : null;
                   ArrayList<LocalMedicineBeen> dataList = new ArrayList<>();
                   int i, j;
                   if (medicines != null) {
                       for (i = 0, j = medicines.size(); i < j; ++i) {
                           LocalMedicineBeen medicineBeen = new LocalMedicineBeen();
                           dataList.add(medicineBeen);
                           JsonObject object = medicines.get(i)
                                                        .getAsJsonObject();
                           medicineBeen.medicine_id = object.get("medicine_id")
                                                            .getAsString();
                           medicineBeen.name = object.get("name")
                                                     .getAsString();
                           // Top-level medicine rows carry dosage "0"; only their nested materials
                           // carry the dosage from the reply.
                           medicineBeen.dosage = "0";
                           // A medicine with a materials array gets a non-null list, even when the
                           // array is empty, which makes its row view type 1; without one its
                           // materials stay null and the row is type 0.
                           if (object.has("materials") && object.get("materials")
                                                                .isJsonArray()) {
                               JsonArray array = object.get("materials")
                                                       .getAsJsonArray();
                               medicineBeen.materials = new ArrayList<>();
                               int m, n;
                               for (m = 0, n = array.size(); m < n; ++m) {
                                   LocalMedicineBeen submedicineBeen = new LocalMedicineBeen();
                                   medicineBeen.materials.add(submedicineBeen);
                                   JsonObject subobject = array.get(m)
                                                               .getAsJsonObject();
                                   submedicineBeen.material_id = subobject.get("material_id")
                                                                          .getAsString();
                                   submedicineBeen.name = subobject.get("name")
                                                                   .getAsString();
                                   submedicineBeen.dosage = subobject.get("dosage")
                                                                     .getAsString();
                                   // Zero dosages written as "0", "0.0" or "0.00" become "1"; a
                                   // value such as "0.5" or "0.000" passes through unchanged.
                                   if (TextUtils.equals(submedicineBeen.dosage, "0") || TextUtils.equals(submedicineBeen.dosage, "0.0") || TextUtils.equals(submedicineBeen.dosage, "0.00")) {
                                       submedicineBeen.dosage = "1";
                                   }
                               }
                           }
                       }
                   }
                   // Standalone materials become rows with a null materials list, hence view type
                   // 0, and a fixed dosage of "1".
                   if (materials != null) {
                       int m, n;
                       for (m = 0, n = materials.size(); m < n; ++m) {
                           LocalMedicineBeen medicineBeen = new LocalMedicineBeen();
                           dataList.add(medicineBeen);
                           JsonObject subobject = materials.get(m)
                                                           .getAsJsonObject();
                           medicineBeen.material_id = subobject.get("material_id")
                                                               .getAsString();
                           medicineBeen.name = subobject.get("name")
                                                        .getAsString();
                           medicineBeen.dosage = "1";
                       }
                   }
                   // Key 2 for an empty result, key 0 otherwise; the new rows replace all earlier
                   // results.
                   mStateLayout.switchWithAnimation(dataList.isEmpty() ? 2 : 0);
                   mAdapter.dataList.clear();
                   mAdapter.dataList.addAll(dataList);
                   mAdapter.notifyDataSetChanged();
               }

           });
    }

    /**
     * Shows each row's name with one item layout for both view types; the type only decides what a
     * tap returns.
     */
    private class MedicineAdapter extends RecyclerView.Adapter<CommonHolder> {
        List<LocalMedicineBeen> dataList;

        public MedicineAdapter(List<LocalMedicineBeen> dataList) {
            this.dataList = dataList;
        }

        @Override
        public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonHolder.get(getBaseContext(), parent, R.layout.item_search_medicine_one);
        }

        @Override
        public void onBindViewHolder(CommonHolder holder, int position) {
            LocalMedicineBeen item = dataList.get(position);
            int viewType = getItemViewType(position);
            holder.setText(R.id.title, item.name);
            // A tap on a type 1 row returns one JSON object per nested material with its
            // material_id, name and dosage, so a medicine with two materials gives a two-element
            // array. A type 0 row returns a one-element array from its own material_id, name and
            // dosage, for a standalone material with dosage "1". The array then goes back as a
            // string and the screen closes.
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    JsonArray materials = new JsonArray();
                    if (viewType == 1) {
                        if (item.materials != null) {
                            for (int i = 0, j = item.materials.size(); i < j; ++i) {
                                JsonObject object = new JsonObject();
                                materials.add(object);
                                object.addProperty("material_id", item.materials.get(i).material_id);
                                object.addProperty("name", item.materials.get(i).name);
                                object.addProperty("dosage", item.materials.get(i).dosage);
                            }
                        }
                    } else {
                        JsonObject object = new JsonObject();
                        materials.add(object);
                        object.addProperty("material_id", item.material_id);
                        object.addProperty("name", item.name);
                        object.addProperty("dosage", item.dosage);
                    }
                    intent.putExtra("materials", materials.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        /**
         * Type 1 marks rows whose materials list was set in onSuccess, which happens only for
         * medicines whose entry had a materials array.
         */
        @Override
        public int getItemViewType(int position) {
            LocalMedicineBeen been = dataList.get(position);
            return been.materials == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // Counts zero when the list reference is null.
            return dataList == null ? 0 : dataList.size();
        }

    }
}
