/*
 * Shows a paged list of account flow entries in a pull-to-refresh, load-more recycler that sits
 * inside a state layout. initView finds the refresh layout and the recycler in the state layout's
 * content view, then points pull-to-refresh, load-more and error-view taps at refresh. refresh
 * asks the API for the page the adapter picks. On the main thread it stores the page counters from
 * the response, parses the afList array and hands the rows or the failure to RecyclerViewUtils.
 * The first load starts through an automatic refresh shortly after initView.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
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
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.BreakDownBeen;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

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

public class BreakDownFragment extends BaseFragment {
    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.BreakDownFragment";

    /**
     * Filled by the generated binder's optional lookup; initView reaches the refresh layout,
     * recycler, empty view and error view through it.
     */
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Not bound by annotation: both views are looked up inside the state layout's content view in
     * initView, so they stay null until it runs.
     */
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;

    /**
     * Starts with an empty list; rows arrive through RecyclerViewUtils after each request, and the
     * adapter also holds the page counters used to choose the next page.
     */
    private CommonAdapter<BreakDownBeen> mAdapter = new CommonAdapter<BreakDownBeen>(new ArrayList<BreakDownBeen>(), R.layout.item_break_down) {
        @Override
        public void convert(CommonHolder holder, BreakDownBeen item, int position) {
            holder.setText(R.id.title, item.name);
            holder.setText(R.id.time, item.created_time);
            // An outflow entry shows its amount with a minus sign, and any other type, including
            // null, gets a plus; for example, amount 20 shows as -20 or +20.
            holder.setText(R.id.money, TextUtils.equals(item.type, "outflow") ? "-" + item.amount : "+" + item.amount);
            // The colour uses the same outflow test as the sign, so the sign and the colour always
            // agree.
            holder.setTextColor(R.id.money, TextUtils.equals(item.type, "outflow") ? 0xffc15c3e : 0xff49e499);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_breakdown, container, false);
    }

    @Override
    protected void initView() {
        // Both views live in the state layout's content view rather than the fragment root, so
        // they are searched for there.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A pull may start a refresh only when the content cannot scroll further up, that
                // is, when the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Reaching the end of the list passes false, so page selection and result handling take
        // the load-more branch.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view switches the state layout to state 3, then retries as a
                // full refresh.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        // The first load is started 150 ms later by an automatic refresh rather than by a direct
        // call.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * isRefresh separates a reload from a load-more. It goes to nextIndex to pick the page and to
     * RecyclerViewUtils to handle the result, and only a reload ends the refresh header's
     * animation.
     */
    public void refresh(final boolean isRefresh) {
        // The request runs on the io scheduler, results come back on the main thread, and the
        // subscription is tied to the fragment lifecycle.
        Api.getIntance().getService()
                .getAccountFlowList(mAdapter.nextIndex(isRefresh))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a reload started the refresh header, so only a reload completes it;
                        // load-more failures go straight to RecyclerViewUtils.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        // The page counters are stored before the rows are handed on, so the
                        // adapter's next nextIndex call sees this response's curpage and
                        // pagecount.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // afList is parsed through a TypeToken because the list's generic element
                        // type is erased at runtime.
                        List<BreakDownBeen> dataList = gson.fromJson(o.get("afList"), new TypeToken<List<BreakDownBeen>>() {
                        }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }
}
