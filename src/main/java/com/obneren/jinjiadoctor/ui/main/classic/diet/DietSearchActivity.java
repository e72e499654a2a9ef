/*
 * Runs a paged keyword search for diet entries and shows the results in a pull-to-refresh list
 * inside a state layout. A search starts from the Enter key, the menu text, a pull-down or a tap
 * on the error view, and each of these goes through refresh(true); reaching the end of the list
 * calls refresh(false) for the next page. refresh fills the shared query map, sends it through Api
 * on an IO thread and handles the result on the main thread. There, the adapter's curpage and
 * pagecount decide the footer status. Tapping a row opens RisaDietSubActivity for that entry.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.RisaDietSubActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.UIUtils;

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
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DietSearchActivity extends BaseActivity {

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.keyword_input)
    EditText mKeyword;
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;
    /**
     * Query parameters reused by every request: onCreate fixes pagesize and class, while each
     * refresh call overwrites curpage and keywords.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Built in a field initializer, so the adapter and its empty list exist before onCreate, and
     * this one instance serves every request.
     */
    private CommonAdapter<DietBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.put("pagesize", "50");
        mMap.put("class", "ingredients");
        setContentView(R.layout.activity_medicine_search);
    }

    @Override
    @OnClick(R.id.nav_back)
    @Nullable
    public void back() {
        hideSoftBack();
    }


    @Override
    protected void initView() {
        mKeyword.setHint("搜食材");
        // Both views sit inside the state layout, so they are reached with getView instead of
        // ButterKnife.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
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
                // A pull starts a refresh only when the content cannot scroll further up, that is,
                // when it is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error view switches the layout state and reloads from the
                // first page.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers a search, so one press searches once;
                // returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    return true;
                }
                return false;
            }
        });

        mStateLayout.switchWithAnimation(4);
        // Focus and the soft keyboard are applied 150 ms after initView, through the state
        // layout's message queue.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);

    }

    private void refresh(final boolean isRefresh) {
        // The adapter picks the page to request based on isRefresh; the keyword falls back to an
        // empty string when the box is empty.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        mMap.put("keywords", (TextUtils.isEmpty(mKeyword.getText())) ? "" : mKeyword.getText().toString());

        // The request runs on an IO thread, its callbacks run on the main thread, and
        // bindToLifecycle ties the subscription to the activity's lifecycle.
        Api.getIntance().getService().diet(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed refresh stops the pull spinner and switches state, and an empty
                        // list switches to that same state. A non-empty list keeps its rows and
                        // sets the footer from curpage against pagecount: 2 of 2 gives SATUS_EMPTY
                        // and 1 of 3 gives SATUS_LOADING.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        } else {
                            mRecyclerView.setLoadMoreStatus((mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING));
                        }
                    }


                    @Override
                    public void onNext(JsonObject o) {
                        // For a refresh, the spinner stops before BaseResult.onNext handles the
                        // response.
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        super.onNext(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject jo) {
                        // These two values from the response drive every later footer decision.
                        mAdapter.setPagecount(jo.get("pagecount").getAsInt());
                        mAdapter.setCurpage(jo.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        List<DietBeen> dataList = gson.fromJson(jo.get("dietList"), new TypeToken<List<DietBeen>>() {
                        }.getType());
                        // Each parsed row gets its name as its tag before it reaches the adapter.
                        for (DietBeen been : dataList)
                            been.setTag(been.name);

                        if (isRefresh) {
                            // An empty first page clears any earlier rows and switches to its own
                            // state. A non-empty one replaces the rows wholesale and hides the
                            // footer once curpage reaches pagecount, e.g. curpage 1 with pagecount
                            // 1.
                            if (dataList.isEmpty()) {
                                mAdapter.replace(dataList);
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus((mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING));
                            }
                        } else {
                            // For a further page, an empty result hides the footer. Otherwise rows
                            // are appended, and the footer shows SATUS_EMPTY on the last page
                            // (e.g. curpage 3 of 3) or SATUS_LOADING before it.
                            if (dataList.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus((mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING));
                            }
                        }
                    }
                });
    }


    @OnClick(R.id.nav_menu_text)
    @Nullable
    public void click() {
        // After 150 ms, focus moves to the state layout and the keyboard hides, then a first-page
        // search runs with the current keyword.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh(true);
            }
        }, 150);
    }

    /**
     * Called from the field initializer, before onCreate. Each row shows its cover and name, and a
     * tap opens RisaDietSubActivity with the name as the title extra and diet_id as the data
     * extra.
     */
    protected CommonAdapter<DietBeen> getAdapter() {
        return new CommonAdapter<DietBeen>(new ArrayList<DietBeen>(), R.layout.item_classic_medicine_record_home) {
            @Override
            public void convert(CommonHolder holder, final DietBeen item, int position) {
                ImageUtil.setPicture(((ImageView) holder.getView(R.id.picture)), item.cover);
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaDietSubActivity.class).putExtra("title", item.name)
                                .putExtra("data", item.diet_id), null);
                    }
                });
            }
        };
    }
}
