/*
 * Lists medicine orders with an empty status argument, inside a state layout with empty and error
 * views. The constructor wires one recycler and adapter that are reused for every view of the
 * fragment, and initView hands that recycler to the state layout. refresh loads a page off the
 * main thread and passes the parsed rows, or the error, to OrderAdapter's shared success and error
 * helpers. Loads start on resume, at the list's end, from the error view and on pay events.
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

public class OrderFourthFragment extends BaseFragment {
    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.order.OrderFourthFragment";
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * The application context lets the recycler be built in the constructor, before the fragment
     * has any view.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    private OrderAdapter mAdapter;

    public OrderFourthFragment() {
        mAdapter = new OrderAdapter(getThis(), new ArrayList<OrderBeen>());
        mRecyclerView.addItemDecoration(new LinearDecoration(0xfff5f5f5, UIUtils.dp2px(App.getAppContext(), 8), 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Scrolling to the end requests a continuation page through refresh(false).
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

    }

    /**
     * Both outcomes take the same path: if this tab is not hidden, the list reloads from the first
     * page. No message is shown here.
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


    /**
     * True lets payResult receive PayEvent through BaseFragment's event bus handling.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout holds only the state layout; the list content is added in initView.
        return inflater.inflate(R.layout.view_simplestatelayout, container, false);
    }

    @Override
    public void onDestroyView() {
        // The state layout is recycled before super tears down the view.
        mStateLayout.recycle();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page one.
        refresh(true);
    }

    @Override
    protected void initView() {
        TextView emptyTextView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        // Sets the text of the empty view's label.
        emptyTextView.setText("暂无内容");

        // Puts the shared recycler into the state layout's views under key 0.
        mStateLayout.getViews().append(0, mRecyclerView);
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to state 3, then restarts the load.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
    }

    /**
     * isRefresh chooses a fresh load (true) or the next page (false). It is final so both
     * callbacks forward it to OrderAdapter.
     */
    protected void refresh(final boolean isRefresh) {
        // An empty status argument is sent for this tab. Work runs on the IO scheduler, delivery
        // is on the main thread, and bindToLifecycle ends delivery with the fragment's lifecycle.
        Api.getIntance().getService().getMedicineOrderList(mAdapter.nextIndex(isRefresh), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Runs after BaseResult's handling and lets the shared helper show the
                        // failure.
                        OrderAdapter.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        KLog.e(o);
                        // Both page counters must be numeric fields in the response. They are
                        // stored on the adapter before the rows are handed over.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // The TypeToken keeps List<OrderBeen> as the target type, so each element
                        // is parsed as OrderBeen.
                        List<OrderBeen> dataList = gson.fromJson(o.get("medicineOrderList"), new TypeToken<List<OrderBeen>>() {
                        }.getType());

                        OrderAdapter.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }
}
