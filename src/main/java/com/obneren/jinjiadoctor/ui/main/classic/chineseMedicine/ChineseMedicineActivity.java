/*
 * Shows a pull-to-refresh, indexed list of medicines of the "cpmedicine" class and opens a detail
 * screen for the tapped entry. onCreate fixes the request parameters in mMap, and initView wires
 * the list, refresh layout, error view and side bar, then starts the first load shortly after.
 * Every load goes through refresh, which adds the page number to the shared mMap, calls the
 * medicine service on an IO thread and handles the result on the main thread. Each response either
 * replaces or extends the adapter's rows, re-sorts through the item decoration and moves the state
 * layout between content, empty and error.
 */
package com.obneren.jinjiadoctor.ui.main.classic.chineseMedicine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.medicine.MedicineBeen;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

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
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChineseMedicineActivity extends BaseActivity {

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;

    /**
     * Shared by every request; refresh overwrites only "curpage", so the "pagesize" and "class"
     * values set in onCreate carry over to every later call.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * Built when the activity is constructed, starting from an empty list, so initView can hand
     * the same instance to both the decoration and the list.
     */
    private CommonAdapter<MedicineBeen> mAdapter = getAdapter();

    private ClassicItemDecoration mClassicItemDecoration;

    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sending Integer.MAX_VALUE, which is "2147483647", as the page size asks for the whole
        // list in a single page.
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
        mMap.put("class", "cpmedicine");

        setContentView(R.layout.activity_chinese_medicine);
    }

    @Override
    protected void initView() {
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // The decoration holds the adapter, and its sort is called after each change to the
        // adapter's rows below.
        mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // A pull may start a refresh only when the list cannot scroll further up
                // (direction -1), that is, when it is already at the top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });
        // A tap on the error screen shows loading and retries as a full refresh, which replaces
        // the list.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // state 3: loading
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                // Jumps to the first header row whose tag equals the tag chosen on the side bar.
                // An empty tag, an empty list or no matching header leaves the scroll unchanged.
                // Example: tag "B" whose first matching header sits at index 12 puts row 12 at the
                // top with offset 0.
                List<MedicineBeen> data = mAdapter.getDataList();
                int size = data.size();
                if (TextUtils.isEmpty(tag) || size <= 0) {
                    return;
                }
                for (int i = 0; i < size; i++) {
                    if (data.get(i).isHeader()) {
                        if (data.get(i).getTag().equals(tag)) {
                            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                            return;
                        }
                    }
                }
            }
        });

        // The first load is started through the refresh layout 150 ms after initView, not by a
        // direct call to refresh.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);


    }

    /**
     * isRefresh true replaces the rows and closes the pull header, while false appends another
     * page for load-more. The page number comes from the adapter's nextIndex and is written into
     * mMap before each request. The subscription is bound to the activity's lifecycle.
     */
    private void refresh(final boolean isRefresh) {
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        Api.getIntance().getService().medicine(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // state 1: error
                        if (isRefresh) {
                            // A failed pull-to-refresh still has to close its header, or the
                            // spinner would stay open.
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        // With no rows loaded, the error state fills the screen and the index bar
                        // is hidden. With rows already shown, only the footer changes: EMPTY once
                        // curpage has reached pagecount, otherwise LOADING again.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                            if (mIndexBar.getVisibility() == View.VISIBLE) {
                                mIndexBar.setVisibility(View.GONE);
                            }
                        } else {
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // The header is closed and the index bar shown before the base handler
                        // processes the response.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        if (mIndexBar.getVisibility() == View.GONE) {
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // The footer checks below compare these two counters. For example, curpage
                        // 3 with pagecount 3 is the last page.
                        mAdapter.setPagecount(jsonObject.get("pagecount").getAsInt());
                        mAdapter.setCurpage(jsonObject.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        List<MedicineBeen> data = gson.fromJson(jsonObject.get("medicineList"), new TypeToken<List<MedicineBeen>>() {
                        }.getType());

                        // Each entry is tagged with its own name before the rows are sorted.
                        for (MedicineBeen been : data) {
                            been.setTag(been.name);
                        }
                        if (isRefresh) {
                            // A refresh that returns nothing clears the old rows rather than
                            // keeping them under the empty state.
                            if (data.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();

                                // state 2: empty
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                // state 0: content
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(data);
                                // The sort runs after the rows change and before
                                // notifyDataSetChanged, so the redraw sees the sorted state.
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                // On the last page of a refresh the footer is dismissed. Otherwise
                                // it stays ready for more: curpage 1 of pagecount 4 gives LOADING.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            // In load-more, an empty page dismisses the footer. A non-empty page
                            // is appended, the whole list is re-sorted, and the last page shows
                            // the EMPTY footer.
                            if (data.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(data);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });
    }

    /**
     * Each row shows the entry's name. A tap opens RisaMedicineActivity with the name as "title"
     * and medicine_id as "data".
     */
    protected CommonAdapter<MedicineBeen> getAdapter() {
        return new CommonAdapter<MedicineBeen>(new ArrayList<MedicineBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final MedicineBeen item, int position) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaMedicineActivity.class).putExtra("title", item.name).putExtra("data", item.medicine_id), null);
                    }
                });
            }
        };
    }

    /**
     * Opens the search screen; the nav menu icon's click listener reaches it.
     */
    @Nullable
    @OnClick({R.id.nav_menu_icon})
    public void click() {
        startActivity(new Intent(getBaseContext(), ChineseMedicineSearchActivity.class));
    }
}
