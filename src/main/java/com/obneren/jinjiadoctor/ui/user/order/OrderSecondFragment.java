/*
 * Lists medicine orders page by page in a recycler view that is built once in the constructor and
 * added to the state layout as its content state. refresh gets a page index from the adapter,
 * fetches orders with "wait", stores pagecount and curpage, parses medicineOrderList with Gson,
 * and passes the result or the error to OrderAdapter's static helpers. Reloads happen on each
 * onResume, on a retry tap, on load-more, and on a PayEvent with isOk while the fragment is
 * visible.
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

public class OrderSecondFragment extends BaseFragment {

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent e) {
        // Skipped when isOk is false or the fragment is hidden.
        if (e.isOk && !isHidden()) refresh(true);
    }

    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.order.OrderSecondFragment";
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Built with the application context when the fragment is constructed, so the list and its
     * adapter live as long as the fragment rather than its view, and initView adds them to each
     * new state layout.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());

    private OrderAdapter mAdapter = new OrderAdapter(getThis(), new ArrayList<OrderBeen>());

    public OrderSecondFragment() {
        mRecyclerView.addItemDecoration(new LinearDecoration(0xfff5f5f5, UIUtils.dp2px(App.getAppContext(), 8), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Load-more is the only caller that passes false to refresh.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_simplestatelayout, container, false);
    }

    @Override
    public void onDestroyView() {
        mStateLayout.recycle();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads with isRefresh true.
        refresh(true);
    }

    @Override
    protected void initView() {
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        // state 0: content view
        mStateLayout.getViews().append(0, mRecyclerView);
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // state 3: loading view
                mStateLayout.switchWithAnimation(3);
                // After switching to the loading state, the retry reloads with isRefresh true.
                refresh(true);
            }
        });
    }

    protected void refresh(final boolean isRefresh) {
        // The adapter picks the page index from isRefresh; "wait" is passed through unchanged.
        Api.getIntance().getService().getMedicineOrderList(mAdapter.nextIndex(isRefresh), "wait")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        OrderAdapter.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        KLog.e(json);
                        // Both counters are stored before OrderAdapter.success is called.
                        mAdapter.setPagecount(json.get("pagecount").getAsInt());
                        mAdapter.setCurpage(json.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic List<OrderBeen> type, so Gson maps each
                        // array element to an OrderBeen.
                        List<OrderBeen> dataList = gson.fromJson(json.get("medicineOrderList"), new TypeToken<List<OrderBeen>>() {
                        }.getType());
                        OrderAdapter.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }


                });
    }
}
