/*
 * Lists the doctor's saved custom prescriptions page by page and hands one back to the caller.
 * initView wires pull-to-refresh and load-more on the recycler view to refresh. refresh requests a
 * page, converts the JSON into LocalMedicineBeen rows with their materials, and passes them to
 * RecyclerViewUtils together with the state layout. Tapping a row returns its materials as a JSON
 * string extra under "materials" with RESULT_OK and finishes. Long-pressing asks for confirmation,
 * deletes the prescription on the server and removes the row once that succeeds; mMap and mAdapter
 * are shared by every request.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;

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

public class CustomPrescriptionActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Not bound by annotation: initView finds this and mRefreshLayout inside the state layout's
     * content view, so both are null until initView runs.
     */
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_prescription);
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
                // Pull-to-refresh is allowed only when the list cannot scroll further up, that is,
                // when it is already at its top.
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
                // Load-more asks for a further page and keeps the existing rows, while a pull
                // passes isRefresh as true instead.
                refresh(false);
            }
        });
        // Posted on the state layout: the refresh layout sits in its content, which is not attached
        // while the loading view shows, so a post there would never run.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load is delayed by 500 ms and counts as a refresh.
                refresh(true);
            }
        }, 500);
    }

    /**
     * Request parameters reused by every call; only curpage is written here, and each call
     * overwrites it.
     */
    Map<String, String> mMap = new HashMap<>();

    protected void refresh(final boolean isRefresh) {
        // The adapter chooses the page value from isRefresh, so a refresh and a load-more put
        // different pages into the same map.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // Logs every parameter before the request is sent.
        for (String key : mMap.keySet()) {
            KLog.e(key + " = " + mMap.get(key));
        }
        Api.getIntance().getService().getDoctorMedicineList(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // Only a request started as a refresh ends the pull animation; a load-more
                        // leaves it alone.
                        if (isRefresh && mRefreshLayout != null) mRefreshLayout.refreshComplete();
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mStateLayout.switchWithAnimation(0);
                        if (isRefresh && mRefreshLayout != null) mRefreshLayout.refreshComplete();

                        // The server's page count and current page are stored on the adapter, so
                        // its paging follows the server's numbers.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        List<LocalMedicineBeen> dataList = new ArrayList<>();
                        // Each entry becomes one bean whose medicine_id comes from
                        // user_medicine_id; for example, one entry with two materials yields one
                        // row holding two material beans.
                        JsonArray doctorMedicineList = o.get("userMedicineList").getAsJsonArray();
                        if (doctorMedicineList != null && doctorMedicineList.size() > 0) {
                            for (int i = 0, j = doctorMedicineList.size(); i < j; i++) {
                                JsonObject object = doctorMedicineList.get(i).getAsJsonObject();
                                LocalMedicineBeen been = new LocalMedicineBeen();
                                dataList.add(been);
                                been.medicine_id = object.get("user_medicine_id").getAsString();
                                been.name = object.get("name").getAsString();
                                // Materials are read only when present as a JSON array; otherwise
                                // the bean's materials field is left untouched, and the click
                                // handler checks it for null.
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

                        // Hands the parsed rows, possibly an empty list, and isRefresh to
                        // RecyclerViewUtils along with the adapter and both views.
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);

                    }
                });
    }

    /**
     * Created as a field initializer, so it exists before initView attaches it to the recycler
     * view; rows show only the prescription name.
     */
    private CommonAdapter<LocalMedicineBeen> mAdapter = new CommonAdapter<LocalMedicineBeen>(new ArrayList<LocalMedicineBeen>(), R.layout.item_search_medicine_two) {
        @Override
        public void convert(final CommonHolder holder, final LocalMedicineBeen item, int position) {
            holder.setText(R.id.title, item.name);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Each material becomes an object with material_id, name and dosage; a row
                    // without materials sends "[]".
                    JsonArray array = new JsonArray();
                    if (item.materials != null) {
                        for (int i = 0, j = item.materials.size(); i < j; i++) {
                            JsonObject object = new JsonObject();
                            array.add(object);
                            object.addProperty("material_id", item.materials.get(i).material_id);
                            object.addProperty("name", item.materials.get(i).name);
                            object.addProperty("dosage", item.materials.get(i).dosage);
                        }
                    }
                    intent.putExtra("materials", array.toString());
                    // The caller receives the array string under "materials" in its result, and
                    // this screen closes.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletion runs only from the positive button; the negative button does
                    // nothing.
                    new AlertDialog.Builder(getThis())
                            .setTitle("提示")
                            .setMessage("确定要删除该条自定方吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The server deletes by medicine_id, which holds the
                                    // user_medicine_id read in onSuccess.
                                    Api.getIntance().getService().deleteDoctorMedicine(item.medicine_id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject o) {
                                                    // The row is looked up by its item when the response
                                                    // arrives; if a refresh already dropped it, nothing
                                                    // is removed.
                                                    int index = mDatas.indexOf(item);
                                                    if (index >= 0) {
                                                        mDatas.remove(index);
                                                        notifyItemRemoved(index);
                                                    }
                                                }
                                            });
                                }
                            })
                            .show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire and return a result.
                    return true;
                }
            });
        }
    };
}
