/*
 * Shows a paged, pull-to-refresh list of medicine entries from the medicine endpoint. initView
 * finds the refresh layout and list inside the state layout's content view, then starts the first
 * load through autoRefresh; pulling down, reaching the list's end and tapping the error view all
 * call refresh, which asks the adapter for the page, fetches it and hands the parsed list plus the
 * server's page counts to RecyclerViewUtils. Tapping a row opens RisaMedicineActivity with the
 * entry's name and medicine_id.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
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
import com.obneren.jinjiadoctor.data.ClassicMedicineBeen;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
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

public class RecipeFragment extends BaseFragment {

    public static final String TAG = RecipeFragment.class.getName();
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Not bound by annotation; both are looked up in initView from mStateLayout's content view, so
     * they are null before initView runs.
     */
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;
    private CommonAdapter<ClassicMedicineBeen> mAdapter;
    /**
     * Query parameters for the medicine call; only "curpage" is set, starting at "1" and replaced
     * before every request.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * The adapter and its row click handling are built once in the constructor, so they outlive
     * any view the fragment creates.
     */
    public RecipeFragment() {
        mMap.put("curpage", String.valueOf(1));
        mAdapter = new CommonAdapter<ClassicMedicineBeen>(new ArrayList<ClassicMedicineBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final ClassicMedicineBeen item, int position) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getActivity(),
                                new Intent(getContext(), RisaMedicineActivity.class)
                                        .putExtra("title", item.name).putExtra("data", item.medicine_id), null);
                    }
                });
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    protected void initView() {
        mRefreshLayout = ((JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout));
        mRecyclerView = ((OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler));

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // Pull-to-refresh may start only when the content cannot scroll further up, that
                // is, when it is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                // A pull calls refresh(true) and loadMore calls refresh(false); the flag goes to
                // the adapter's nextIndex and to RecyclerViewUtils.
                refresh(true);
            }
        });

        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view switches the state layout and requests again as a
                // refresh.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        // The first load runs 150 ms later through the refresh layout rather than by calling
        // refresh directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    public void refresh(final boolean isRefresh) {
        // curpage is written into the shared map before each call, so it holds the page of the
        // latest request.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // Results are delivered on the main thread and bound to the fragment's lifecycle, so a
        // reply arriving after the fragment ends does not reach these callbacks.
        Api.getIntance().getService()
                .medicine(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseResult>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // refreshComplete is called only for a refresh, since load-more requests
                        // never went through the refresh layout; both cases then pass the error to
                        // RecyclerViewUtils.
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        // The server's page count and current page are stored on the adapter
                        // before the new rows are handed over.
                        mAdapter.setPagecount(jsonObject.get("pagecount").getAsInt());
                        mAdapter.setCurpage(jsonObject.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The TypeToken keeps the List<ClassicMedicineBeen> element type that a
                        // plain class literal would lose to erasure.
                        List<ClassicMedicineBeen> dataList = gson.fromJson(jsonObject.get("medicineList"), new TypeToken<List<ClassicMedicineBeen>>() {
                        }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });

    }
}
