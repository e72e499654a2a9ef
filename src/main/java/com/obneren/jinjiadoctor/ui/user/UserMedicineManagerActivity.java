/*
 * Shows the user's custom prescriptions page by page from getUserMedicineList, inside a state
 * layout that holds a pull-to-refresh layout and a load-more recycler. refresh(true) reloads the
 * list; it is posted 500 ms after initView, runs on a pull, and runs on a RESULT_OK with request
 * code 10 from the add or edit screen. refresh(false) loads the next page. Tapping an item opens
 * UserMedicineEditActivity with the item's name, id and materials as extras. A long press asks for
 * confirmation, deletes the item on the server, and removes it from the adapter only after the
 * server succeeds.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserMedicineManagerActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * These two views are not bound by ButterKnife; initView looks them up inside the state
     * layout's content view, so they stay null until then.
     */
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;

    Map<String, String> mMap = new HashMap<>();

    /**
     * The adapter is created when the field is initialised, and its inner click handlers use the
     * activity's methods through the enclosing instance.
     */
    private CommonAdapter<LocalMedicineBeen> mAdapter = new CommonAdapter<LocalMedicineBeen>(new ArrayList<>(), R.layout.item_search_medicine_three) {

        @Override
        public void convert(CommonHolder holder, final LocalMedicineBeen item, int position) {
            holder.setText(R.id.title, item.name);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), UserMedicineEditActivity.class);
                    intent.putExtra("name", item.name);
                    intent.putExtra("medicine_id", item.medicine_id);
                    // The materials are re-serialized into the JSON array of material_id, name and
                    // dosage that UserMedicineEditActivity parses from its "materials" extra.
                    JsonArray materials = new JsonArray();
                    for (LocalMedicineBeen been : item.materials) {
                        JsonObject jsonObject = new JsonObject();
                        materials.add(jsonObject);
                        jsonObject.addProperty("material_id", been.material_id);
                        jsonObject.addProperty("name", been.name);
                        jsonObject.addProperty("dosage", been.dosage);
                    }
                    intent.putExtra("materials", materials.toString());
                    // Request code 10 makes a successful save in the edit screen trigger
                    // refresh(true) here.
                    startActivityForResult(intent, 10);
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(getThis())
                            .setTitle("提示")
                            .setMessage("确定要删除该条自定方吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KLog.e(item.medicine_id);
                                    Api.getIntance().getService().deleteUserMedicine(item.medicine_id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject json) {
                                                    // The item is removed by reference from the
                                                    // adapter's own list only after the server confirms
                                                    // the delete, and the whole list is then redrawn.
                                                    mDatas.remove(item);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                }
                            })
                            .show();
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_medicinic_manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen opened by menu and the edit screen both use code 10, and either one's
        // success reloads the list.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            refresh(true);
        }
    }

    @Override
    protected void initView() {
        mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A pull starts a refresh only when the content can no longer scroll up, that is,
                // when the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        // The first load is posted 500 ms after initView, on the state layout.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh(true);
            }
        }, 500);
    }

    @OnClick(R.id.nav_menu_icon)
    public void menu() {
        startActivityForResult(new Intent(getBaseContext(), UserMedicineAddActivity.class), 10);
    }

    @OnClick(R.id.search_icon)
    public void search_icon() {
        startActivity(new Intent(getBaseContext(), UserMedicineSearchActivity.class));
    }

    /**
     * isRefresh separates a reload, whether initial, pulled or after a result, from load-more; it
     * decides whether the pull animation is ended and how RecyclerViewUtils treats the response.
     */
    protected void refresh(final boolean isRefresh) {
        // The adapter picks the page index from isRefresh and from the curpage and pagecount
        // stored in onSuccess.
        Api.getIntance().getService().getUserMedicineList(mAdapter.nextIndex(isRefresh))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the pull animation is ended only for a reload; for both cases
                        // RecyclerViewUtils.error updates the adapter and the state layout.
                        if (isRefresh && mRefreshLayout != null) {
                            mRefreshLayout.refreshComplete();
                        }
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    public void onNext(JsonObject json) {
                        // The pull animation is ended before the response is passed to
                        // BaseResult's own onNext.
                        if (isRefresh && mRefreshLayout != null) {
                            mRefreshLayout.refreshComplete();
                        }
                        super.onNext(json);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // The state layout is switched to state 0 before the response is parsed.
                        mStateLayout.switchWithAnimation(0);
                        // pagecount and curpage are stored so that the next nextIndex call can
                        // pick the following page.
                        mAdapter.setPagecount(json.get("pagecount").getAsInt());
                        mAdapter.setCurpage(json.get("curpage").getAsInt());
                        List<LocalMedicineBeen> dataList = new ArrayList<>();
                        JsonArray doctorMedicineList = json.get("userMedicineList").getAsJsonArray();
                        if (doctorMedicineList != null && doctorMedicineList.size() != 0) {
                            for (int i = 0, j = doctorMedicineList.size(); i < j; i++) {
                                JsonObject object = doctorMedicineList.get(i).getAsJsonObject();
                                LocalMedicineBeen been = new LocalMedicineBeen();
                                dataList.add(been);
                                // The server's "user_medicine_id" is kept as medicine_id, which
                                // the edit screen receives and sends back as "user_medicine_id",
                                // and which delete uses.
                                been.medicine_id = object.get("user_medicine_id").getAsString();
                                been.name = object.get("name").getAsString();
                                // materials is only filled when the response carries a JSON array
                                // under that key; otherwise this code does not assign it.
                                if (object.has("materials") && object.get("materials").isJsonArray()) {
                                    JsonArray materials = object.get("materials").getAsJsonArray();
                                    been.materials = new ArrayList<>();
                                    for (int m = 0, n = materials.size(); m < n; m++) {
                                        JsonObject subObject = materials.get(m).getAsJsonObject();
                                        LocalMedicineBeen subBeen = new LocalMedicineBeen();
                                        been.materials.add(subBeen);
                                        subBeen.material_id = subObject.get("material_id").getAsString();
                                        subBeen.name = subObject.get("name").getAsString();
                                        subBeen.dosage = subObject.get("dosage").getAsString();
                                    }
                                }
                            }
                        }
                        if (dataList.isEmpty() && isRefresh) {
                            // An empty first page switches the state layout to 2 and does not
                            // pass through RecyclerViewUtils.success.
                            mStateLayout.switchWithAnimation(2);
                        } else {
                            // A non-empty page, or any load-more page even when it is empty, is
                            // handed to RecyclerViewUtils.success, which updates the adapter and
                            // the state layout.
                            RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                        }
                    }
                });
    }
}
