/*
 * Shows a paged list of medicine orders, requested with the status argument "created", inside a
 * state layout that also has empty and error views. The recycler and its adapter are built once in
 * the constructor and live longer than any one view; initView attaches that recycler to each newly
 * inflated state layout. refresh fetches a page on an IO thread and delivers it on the main
 * thread. The parsed rows or the failure then go to OrderAdapter's static success and error
 * helpers. A reload starts on onResume, on scrolling to the end, on tapping the error view and on
 * every pay event.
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
import com.obneren.jinjiadoctor.ui.dialog.ShowMessageDialog;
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

public class OrderFirstFragment extends BaseFragment {
    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.order.OrderFirstFragment";

    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Built with the application context, so it can exist in the constructor before any view does.
     * The same instance is reused by every later view of this fragment.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    private OrderAdapter mAdapter;

    public OrderFirstFragment() {
        mAdapter = new OrderAdapter(getThis(), new ArrayList<OrderBeen>());
        mRecyclerView.addItemDecoration(new LinearDecoration(0xfff5f5f5, UIUtils.dp2px(App.getAppContext(), 8), 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Reaching the end of the list calls refresh(false), which marks the request as a
        // continuation rather than a reload from the start.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

    }

    /**
     * Runs on the main thread because it may show a dialog. The success dialog appears only when
     * this tab is not hidden and the order screen is in the foreground. Either outcome then
     * reloads from the start if the tab is not hidden. For example, a failed payment while the tab
     * is visible shows no dialog and calls refresh(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent e) {
        if (e.isOk) {

            if (!isHidden() && App.isForeground(getActivity(), OrderFragment.TAG)) {
                ShowMessageDialog.newInstance("支付成功").show(getChildFragmentManager(), "ShouMessageDialog");
            }

            if (!isHidden()) {
                refresh(true);
            }

        } else {
            if (!isHidden()) {
                refresh(true);
            }
        }
    }


    /**
     * Answers true to BaseFragment's query, which payResult depends on to receive PayEvent.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the state layout is inflated here; the recycler is put into it later, in initView.
        return inflater.inflate(R.layout.view_simplestatelayout, container, false);
    }

    @Override
    public void onDestroyView() {
        // Recycles the state layout before the base class tears the view down. The recycler field
        // is kept for the next view.
        mStateLayout.recycle();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page.
        refresh(true);
    }

    @Override
    protected void initView() {
        TextView emptyTextView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyTextView.setText("暂无内容");

        // Registers the single shared recycler under key 0 of the state layout's views.
        mStateLayout.getViews().append(0, mRecyclerView);
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the layout to state 3, then reloads from the first page.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
    }

    /**
     * When isRefresh is true, paging restarts; when false, it continues. The flag is final so that
     * both callbacks hand the same value to OrderAdapter.
     */
    protected void refresh(final boolean isRefresh) {
        // The adapter works out the page index from isRefresh. bindToLifecycle ties the
        // subscription to this fragment's lifecycle, so results stop once that lifecycle ends.
        Api.getIntance().getService().
                getMedicineOrderList(mAdapter.nextIndex(isRefresh), "created")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // BaseResult's own error handling runs first. The shared helper then
                        // updates the adapter, state layout and recycler for the failed load.
                        OrderAdapter.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        KLog.e(o);
                        // pagecount and curpage are read with getAsInt, so both must be present
                        // and numeric. They are stored on the adapter before the rows are passed
                        // on.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type List<OrderBeen>
                        // at runtime, so Gson builds OrderBeen elements rather than generic maps.
                        List<OrderBeen> dataList = gson.fromJson(o.get("medicineOrderList"), new TypeToken<List<OrderBeen>>() {
                        }.getType());

                        OrderAdapter.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }
}
