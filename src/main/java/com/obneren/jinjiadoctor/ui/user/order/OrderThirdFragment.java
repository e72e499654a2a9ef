/*
 * Shows a paged list of medicine orders requested with the "finished" status. Each page is shown
 * in a recycler view placed inside a SimpleStateLayout. The recycler view, adapter and load-more
 * hook are built once in the constructor. initView then inserts the recycler view into the state
 * layout. refresh(true) restarts from the first page, and refresh(false) fetches the next page. It
 * runs on resume, on error-view taps, and on PayEvent while the fragment is visible. Paging
 * counters and list updates are handed to OrderAdapter, whose static success/error helpers also
 * switch the state layout.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obneren.jinjiadoctor.data.OrderBeen;
import com.obneren.jinjiadoctor.data.event.PayEvent;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderThirdFragment extends BaseFragment {
    public final static String TAG = OrderThirdFragment.class.getName();

    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Created with the application context rather than the host activity. It exists before any
     * view is inflated, so it outlives onDestroyView and is re-inserted into each new state
     * layout.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    private OrderAdapter mAdapter = new OrderAdapter(getThis(), new ArrayList<>());

    /**
     * Sets up the recycler view once per fragment instance: the divider decoration, the vertical
     * layout, and the shared adapter. Scrolling to the end calls refresh(false), which appends the
     * next page instead of replacing the list.
     */
    public OrderThirdFragment() {
        mRecyclerView.addItemDecoration(new LinearDecoration(0xFFF5F5F5, UIUtils.dp2px(App.getAppContext(), 8), 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Delivered on the main thread. Both outcomes reload from the first page, but only when the
     * fragment is not hidden. A hidden fragment is reloaded anyway the next time onResume runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent e) {
        if (e.isOk) {
            if (!isHidden()) {
                refresh(true);
            }
        } else {
            if (!isHidden()) {
                refresh(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_simplestatelayout, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        mStateLayout.recycle();
        super.onDestroyView();
    }

    /**
     * Every resume reloads from the first page, so the list reflects orders that changed while
     * another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh(true);
    }

    @Override
    protected void initView() {
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        // Puts the recycler view into the state layout's view collection under key 0, so the
        // layout can switch between it and its empty and error views.
        mStateLayout.getViews().append(0, mRecyclerView);
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the layout away from the error view before retrying from the first
                // page.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
    }

    /**
     * mAdapter.nextIndex(isRefresh) picks the page to request. The observable runs on the io
     * scheduler, delivers results on the main thread, and is bound to the fragment lifecycle so
     * callbacks stop once the fragment's lifecycle ends.
     */
    protected void refresh(final boolean isRefresh) {
        Api.getIntance().getService().getMedicineOrderList(mAdapter.nextIndex(isRefresh), "finished").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // Keeps the base error handling, then lets OrderAdapter.error update the
                        // adapter and state layout for a failed first load or a failed next page.
                        super.onError(e);
                        OrderAdapter.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        KLog.e(o);
                        // Stores the server's total page count and current page in the adapter;
                        // nextIndex and load-more use these for the next request.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // The TypeToken is needed because List<OrderBeen> is generic: a plain
                        // class literal would lose the element type, and Gson would not build
                        // OrderBeen objects.
                        List<OrderBeen> dataList = gson.fromJson(o.get("medicineOrderList"), new TypeToken<List<OrderBeen>>() {
                        }.getType());
                        OrderAdapter.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }
}
