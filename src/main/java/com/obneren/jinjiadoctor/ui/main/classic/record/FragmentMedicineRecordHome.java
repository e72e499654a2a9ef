/*
 * Shows a list of physicians fetched through Api, with pull-to-refresh, load-more paging and a
 * side bar that jumps to group headers. The adapter is built in the constructor, so initView can
 * share it with the recycler and with ClassicItemDecoration. initView wires the views and then
 * triggers the refresh layout 150 ms later. A pull calls refresh(true) and scrolling to the end
 * calls refresh(false). Both reuse the shared mMap, store the page number in it and send the
 * request. onSuccess then replaces or appends items, re-sorts them through the decoration, sets
 * the state layout and sets the footer status.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineRecordHomeActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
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

public class FragmentMedicineRecordHome extends BaseFragment {

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;

    /**
     * These two are not bound by ButterKnife; initView looks them up inside the state layout, so
     * they stay null until initView runs.
     */
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;

    private CommonAdapter<MedicineHomeBeen> mAdapter;
    private ClassicItemDecoration mClassicItemDecoration;
    /**
     * The same request parameters are reused for every call: pagesize is set once in onCreate and
     * curpage is overwritten on each request.
     */
    private Map<String, String> mMap = new HashMap<>();

    public FragmentMedicineRecordHome() {
        mAdapter = getAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer.MAX_VALUE is sent as the text "2147483647", so the page size is as large as an
        // int allows.
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medicine_record_sub, container, false);
    }


    @Override
    protected void initView() {
        // The refresh layout and recycler sit inside the state layout's content, so they are found
        // through mStateLayout rather than bound.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration receives the adapter; every data change in onSuccess calls its sort()
        // before notifying the adapter.
        mClassicItemDecoration = new ClassicItemDecoration(getContext(), mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more passes false, so results are appended to the current list instead of
                // replacing it.
                refresh(false);
            }
        });
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {

            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A pull only starts a refresh when the content cannot scroll further up
                // (direction -1), meaning the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });


        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view switches the state layout to state 3 and retries with a
                // full refresh.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });


        // jump to the group header that matches the selected index letter
        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                final List<MedicineHomeBeen> dataList = mAdapter.getDataList();
                final int size = dataList.size();
                // Nothing happens for an empty tag or an empty list; if no header matches the tag,
                // the loop ends without scrolling.
                if (TextUtils.isEmpty(tag) || size < 1) {
                    return;
                }
                for (int i = 0; i < size; i++) {
                    if (dataList.get(i).isHeader() && dataList.get(i).getTag().equals(tag)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        // The first load is not started directly; the refresh layout is triggered 150 ms after
        // setup.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void refresh(final boolean isRefresh) {
        // The adapter's nextIndex(isRefresh) decides which page to request, and its result becomes
        // the curpage parameter.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // The request runs on the io scheduler and its callbacks on the main thread;
        // bindToLifecycle ends the subscription with the fragment's lifecycle.
        Api.getIntance().getService()
                .physician(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed refresh stops the pull indicator and switches the state layout
                        // to state 1.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        // With no data at all, state 1 is shown and the index bar is hidden;
                        // otherwise the list stays and the footer is set to EMPTY once curpage >=
                        // pagecount (e.g. 3 of 3), else LOADING.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                            if(mIndexBar.getVisibility() == View.VISIBLE)
                                mIndexBar.setVisibility(View.GONE);
                        } else {
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                        }
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        // The refresh indicator is stopped and the index bar shown again before
                        // the response is passed to super.onNext.
                        if(isRefresh){
                            mRefreshLayout.refreshComplete();
                        }
                        if(mIndexBar.getVisibility() == View.GONE){
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // pagecount and curpage from the response drive the footer status chosen
                        // below.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        List<MedicineHomeBeen> dataList = gson.fromJson(o.get("physicianList"), new TypeToken<List<MedicineHomeBeen>>() {
                        }.getType());
                        //添加分组
                        for(MedicineHomeBeen been: dataList){
                            // Each item's tag is its name; indexChanged compares header tags with
                            // the side bar's tag.
                            been.setTag(been.name);
                        }
                        if (isRefresh) {
                            // A refresh that returns nothing clears the list and switches the
                            // state layout to state 2.
                            if (dataList.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                // A refresh with data replaces the list, sorts it and sets the
                                // footer to DISMISS on the last page, unlike load-more, which uses
                                // EMPTY there.
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(dataList);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            if (dataList.isEmpty()) {
                                // An empty load-more page hides the footer and leaves the list
                                // unchanged.
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(dataList);
                                // The whole list is re-sorted after appending, so new items can
                                // land inside earlier groups.
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });
    }


    protected CommonAdapter<MedicineHomeBeen> getAdapter() {
        return new CommonAdapter<MedicineHomeBeen>(new ArrayList<MedicineHomeBeen>(), R.layout.item_classic_medicine_record_home) {
            @Override
            public void convert(CommonHolder holder, final MedicineHomeBeen item, int position) {
                // Each row shows the item's cover image and name.
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row click opens RisaMedicineRecordHomeActivity with the name as the
                        // "title" extra and physician_id as the "data" extra.
                        ActivityCompat.startActivity(FragmentMedicineRecordHome.this.getActivity(),new Intent(FragmentMedicineRecordHome.this.getContext(), RisaMedicineRecordHomeActivity.class)
                                        .putExtra("title", item.name)
                                        .putExtra("data", item.physician_id),
                                null);
                    }
                });
            }
        };
    }

}
