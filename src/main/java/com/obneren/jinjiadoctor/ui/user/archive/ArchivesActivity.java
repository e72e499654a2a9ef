/*
 * Shows the patient archive list. initView wires a state layout, pull-to-refresh and a
 * RecyclerView, then schedules a first load. refresh() fetches the patient list on an IO thread,
 * handles it on the main thread and replaces the contents of the single adapter list in place. The
 * item decoration and the side bar's index jump both work from that same adapter, so the adapter
 * created at construction is the one used everywhere. Tapping a row opens ArchivesFragment with
 * that patient's id and name.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArchivesActivity extends BaseActivity {
    /**
     * Not bound by ButterKnife; these two views live inside the state layout and are looked up in
     * initView.
     */
    RecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Built during construction, before onCreate, so initView can hand this one instance to both
     * the decoration and the RecyclerView; its backing list starts empty.
     */
    private CommonAdapter<PatientBeen> mAdapter = getAdapter();
    private ClassicItemDecoration mClassicItemDecoration;
    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
        setContentView(R.layout.activity_archives);
    }


    @Override
    protected void initView() {
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);

        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The decoration keeps a link to the adapter; refresh() later calls its sort() once the
        // list has been filled.
        mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the content cannot scroll further up
                // (direction -1), that is, when the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh();
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view acts as a retry: it switches the state layout and loads
                // again.
                mStateLayout.switchWithAnimation(3);
                refresh();
            }
        });
        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                List<PatientBeen> dataList = mAdapter.getDataList();
                int size = dataList.size();
                // Nothing happens for an empty tag or an empty list.
                if (TextUtils.isEmpty(tag) || size <= 0) {
                    return;
                }
                // Jump to the header item of the selected index letter
                for (int i = 0; i < size; i++) {
                    // Only header rows are matched, against the tag that refresh() set from the
                    // name. The first match wins, and an offset of 0 puts it flush at the top. If
                    // no header carries the tag, the list stays where it is.
                    if (dataList.get(i).isHeader() && dataList.get(i).getTag().equals(tag)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        // Posted with a 150 ms delay rather than called directly, so the automatic refresh starts
        // after initView has returned.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void refresh() {
        // The request runs on the IO scheduler and its results arrive on the main thread, because
        // the callbacks touch views. The lifecycle binding ties the subscription to this activity.
        Api.getIntance().getService()
                .getPatientList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        Gson gson = new Gson();
                        // Parses the response's "patientList" array into beans, using a TypeToken
                        // for the generic list type.
                        List<PatientBeen> dataList = gson.fromJson(data.get("patientList"), new TypeToken<List<PatientBeen>>() {
                        }.getType());
                        for (PatientBeen entity : dataList) {
                            // Each bean's tag is set from its name; the side bar later finds
                            // header rows by this tag.
                            entity.setTag(entity.name);
                        }

                        // An empty result still clears the adapter and notifies it, so rows from
                        // an earlier load do not stay visible.
                        if (dataList.isEmpty()) {
                            mAdapter.getDataList().clear();
                            mAdapter.notifyDataSetChanged();
                            mStateLayout.switchWithAnimation(2);
                        } else {
                            mStateLayout.switchWithAnimation(0);
                            // The adapter's own list is cleared and refilled rather than replaced,
                            // so the adapter keeps the same list object.
                            mAdapter.getDataList().clear();
                            mAdapter.getDataList().addAll(dataList);
                            // sort() runs after the list is filled and before
                            // notifyDataSetChanged, so the rows are bound from its result.
                            mClassicItemDecoration.sort();
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The refresh header is stopped here as well, since a failed request can
                        // end without any onNext call.
                        mRefreshLayout.refreshComplete();
                        mStateLayout.switchWithAnimation(1);
                        // With no data loaded at all, the index bar is hidden because there is
                        // nothing to jump to; the next onNext shows it again.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                            if (mIndexBar.getVisibility() == View.VISIBLE) {
                                mIndexBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNext(JsonObject data) {
                        // Stops the refresh header and restores the index bar before passing the
                        // data on to BaseResult.
                        mRefreshLayout.refreshComplete();
                        if (mIndexBar.getVisibility() == View.GONE) {
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(data);
                    }
                });
    }

    protected CommonAdapter<PatientBeen> getAdapter() {
        return new CommonAdapter<PatientBeen>(new ArrayList<PatientBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(final CommonHolder holder, final PatientBeen item, int position) {
                // Each row shows the patient's name. The click listener captures that row's item,
                // so a tap opens ArchivesFragment with its patient_id as "data" and its name as
                // "name".
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getBaseContext(), ArchivesFragment.class)
                                .putExtra("data", item.patient_id)
                                .putExtra("name", item.name));
                    }
                });
            }
        };
    }
}
