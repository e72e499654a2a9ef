/*
 * Shows the full medicine record list with pull-to-refresh, load-more, a letter side bar and a
 * state layout that switches between content, empty and error views. initView takes the refresh
 * layout and recycler from inside the state layout, wires them, and schedules the first pull. Each
 * pull or load-more calls refresh, which sends the shared request map through Api. On the main
 * thread the result fills the adapter, re-sorts through the item decoration, and sets the footer
 * from curpage and pagecount. The side bar scrolls to the first header row whose tag matches the
 * touched index.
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
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineRecordSubActivity;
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

/**
 * 医案Fragment
 */
public class FragmentMedicineRecordSub extends BaseFragment {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;

    /**
     * These two views are not bound by annotation; initView fetches them from mStateLayout, so
     * they stay null until then.
     */
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;

    //请求参数
    private Map<String, String> mMap = new HashMap<>();
    //Adapter
    private CommonAdapter<MedicineRecordBeen> mAdapter = getAdapter();
    //分割线
    private ClassicItemDecoration mClassicItemDecoration;


    /**
     * The page size is put once here as the string "2147483647"; refresh adds curpage to the same
     * map on each call, so every request carries both keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取所有数据
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_medicine_record_sub, container, false);
    }

    @Override
    protected void initView() {
        // Both views sit inside the state layout's content, so mStateLayout must already be bound
        // when this runs.
        mRefreshLayout = ((JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout));
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration is handed the adapter, and onSuccess calls its sort() after each data
        // change, before notifyDataSetChanged.
        mClassicItemDecoration = new ClassicItemDecoration(getContext(), mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        // Load-more asks for the next page through the same refresh path, with isRefresh false.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A pull is allowed only when the content cannot scroll further up, that is, when
                // the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

        // Tapping the error view switches the layout to state 3 and then reloads from the first
        // page with refresh(true).
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //错误界面重新加载
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String index) {
                // An empty index or an empty list returns at once. Otherwise the first header row
                // whose tag equals the index is scrolled to the top at offset 0, and an index with
                // no matching header leaves the list where it is.
                List<MedicineRecordBeen> data = mAdapter.getDataList();
                int datasize = data.size();
                if (TextUtils.isEmpty(index) || datasize <= 0) return;
                for (int i = 0; i < datasize; i++) {
                    if (data.get(i).isHeader() && data.get(i).getTag().equals(index)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                .scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        
        // The first load is started 150 ms later through autoRefresh on the refresh layout, not by
        // calling refresh directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    //刷新数据
    //isRefresh  true:刷新 false:加载更多
    private void refresh(final boolean isRefresh) {
        // nextIndex picks the page from the adapter's own page state. The map is shared, so this
        // overwrites the previous call's curpage while pagesize stays as it was.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // The request runs on the io scheduler and delivers on the main thread. bindToLifecycle
        // ends the subscription along with the fragment's lifecycle, so callbacks stop reaching
        // the views after that.
        Api.getIntance().getService().medicineRecord(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed pull stops the header and shows state 1. The check below then
                        // runs as well, so a failed pull that still has rows listed also resets
                        // the footer.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            //刷新失败直接切换到错误状态
                            mStateLayout.switchWithAnimation(1);
                        }
                        // With no rows, state 1 is shown and the index bar is hidden. With rows,
                        // the footer shows LOADING while pages remain (for example curpage 1 of
                        // pagecount 3) and EMPTY once curpage reaches pagecount.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                            if(mIndexBar.getVisibility() == View.VISIBLE)mIndexBar.setVisibility(View.GONE);
                        } else {
                            //加载更多失败
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() < mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_EMPTY);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // The header and index bar are updated before super.onNext runs, so they
                        // are reset whatever the base class then does with the response.
                        if (isRefresh) mRefreshLayout.refreshComplete();
                        if(mIndexBar.getVisibility() == View.GONE)mIndexBar.setVisibility(View.VISIBLE);
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // If "pagecount" or "curpage" is missing, get returns null and getAsInt
                        // throws, so the list below is left untouched.
                        mAdapter.setPagecount(jsonObject.get("pagecount").getAsInt());
                        mAdapter.setCurpage(jsonObject.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // The medicineRecordList array is parsed through a TypeToken, because a
                        // generic list type cannot be named with a class literal.
                        List<MedicineRecordBeen> list = gson.fromJson(jsonObject.get("medicineRecordList"),
                                new TypeToken<List<MedicineRecordBeen>>() {
                                }.getType());

                        for (MedicineRecordBeen item :
                                list) {
                            // Each record is tagged with its name before sorting; the side bar
                            // matches header tags against the touched index.
                            item.setTag(item.name);
                        }

                        // A pull replaces the list. An empty result clears the rows and shows
                        // state 2. Otherwise state 0 is shown, the rows are replaced and
                        // re-sorted, and the footer is set to LOADING or DISMISS; for example,
                        // curpage 1 with pagecount 1 gives DISMISS.
                        if (isRefresh) {
                            if (list.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);

                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(list);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() <
                                        mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_DISMISS);
                            }
                        } else {
                            // A load-more appends. An empty page dismisses the footer. Otherwise
                            // rows are added, sort() runs again, and the footer shows LOADING, or
                            // EMPTY once curpage equals pagecount (for example 2 of 2).
                            if (list.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(list);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                //设置加载状态
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() <
                                        mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_EMPTY);
                            }
                        }
                    }
                });
    }

    /**
     * This is called from the field initializer, so it runs while the fragment is being
     * constructed and cannot rely on views. Subclasses can override it to change the row layout or
     * the binding.
     */
    protected CommonAdapter<MedicineRecordBeen> getAdapter() {
        return new CommonAdapter<MedicineRecordBeen>(new ArrayList<MedicineRecordBeen>(),
                R.layout.item_classic_medicine_record_sub) {
            @Override
            public void convert(CommonHolder holder, final MedicineRecordBeen item, int position) {
                holder.setText(R.id.record_name, item.name);
                holder.setText(R.id.record_doctor, item.doctor);
                // Tapping a row starts RisaMedicineRecordSubActivity with the record's name as
                // "title" and its medicine_record_id as "data"; the options bundle is null.
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(),
                                        RisaMedicineRecordSubActivity.class).putExtra("title", item.name)
                                        .putExtra("data", item.medicine_record_id),
                                null);
                    }
                });
            }
        };
    }
}
