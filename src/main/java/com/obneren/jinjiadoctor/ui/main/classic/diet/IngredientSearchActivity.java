/*
 * Searches diet recipes by keyword and shows the results as a paged list. initView wires list
 * load-more, pull-to-refresh, the error view's retry, the Enter key and the menu-text click so
 * that each ends in refresh(boolean). refresh writes the page number and keyword into the shared
 * query map mMap and calls the diet endpoint on an IO thread, handling the result on the main
 * thread. A fresh search replaces the adapter's list and chooses the state layout's content or
 * empty view, while load-more appends to the list. The paging counters live in the adapter and are
 * overwritten from every successful response.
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
import com.obneren.jinjiadoctor.ui.main.classic.RisaDietIngredientsActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.lang.reflect.Type;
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

public class IngredientSearchActivity extends BaseActivity {


    /**
     * Query parameters reused by every request; the fixed page size and class are set once in
     * onCreate, and curpage and keywords are overwritten on each call.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * Built during construction, before onCreate, so the adapter exists when initView attaches it
     * to the list.
     */
    private CommonAdapter<DietBeen> mAdapter = getAdapter();

    JdRefreshLayout mRefreshLayout;

    OORecyclerView mRecyclerView;

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    @Bind(R.id.keyword_input)
    EditText mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.put("pagesize", "50");
        mMap.put("class", "diet");
        setContentView(R.layout.activity_medicine_search);
    }

    @Override
    @Nullable
    @OnClick(R.id.nav_back)
    public void back() {
        hideSoftBack();
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜药膳");
        // The refresh layout and list sit inside the state layout's content, so they are looked up
        // through it rather than through the activity.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // Scrolling to the list end asks for the next page without clearing the current items.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A direction of -1 checks upward scrolling, so a pull starts a refresh only when
                // the list is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        // Tapping the error view switches to state 3 and reruns a fresh search with the current
        // keyword.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers a search and is consumed. The key-down and any
                // other key return false, so the field still handles them normally.
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        click();
                        ret = true;
                    }
                }
                return ret;
            }
        });
        mStateLayout.switchWithAnimation(4);
        // Focus and the soft keyboard are applied 150 ms after initView, with the application
        // context passed to the helper.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);
    }

    private void refresh(final boolean isRefresh) {
        // With isRefresh true, the adapter supplies the page index for a new search; with false,
        // it supplies the index for the next page.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // An empty field sends an empty keyword instead of skipping the request.
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        Api.getIntance().getService().diet(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed fresh search stops the pull indicator and shows state 1.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        // A failed page load with items already on screen keeps them and only
                        // resets the footer, using the last known page counters.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        } else {
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // The pull indicator is stopped before the response is passed to the base
                        // handler, so it also stops when that response is not a success.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // Both counters come straight from the response, so a missing "pagecount"
                        // or "curpage" fails here before any item is parsed.
                        mAdapter.setPagecount(jsonObject.get("pagecount").getAsInt());
                        mAdapter.setCurpage(jsonObject.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<DietBeen>>() {
                        }.getType();
                        List<DietBeen> dataList = gson.fromJson(jsonObject.get("dietList"), type);
                        for (DietBeen been :
                                dataList) {
                            // Each item is tagged with its own name before it reaches the adapter.
                            been.setTag(been.name);
                        }
                        if (isRefresh) {

                            // A fresh search with no hits empties the adapter and shows state 2.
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
                                // On a fresh search, the footer is hidden once the last page is
                                // reached. For example, curpage 1 with pagecount 1 dismisses it,
                                // while curpage 1 with pagecount 3 keeps loading enabled.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            // An empty later page hides the footer without changing the items
                            // already shown.
                            if (dataList.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                                // After an appended page, reaching the last page sets the footer
                                // to SATUS_EMPTY rather than dismissing it. For example, curpage 3
                                // with pagecount 3 gives SATUS_EMPTY.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });
    }


    /**
     * Each row shows the cover image and the name. A tap opens RisaDietIngredientsActivity with
     * the name as "title" and diet_id as "data".
     */
    protected CommonAdapter<DietBeen> getAdapter() {
        return new CommonAdapter<DietBeen>(new ArrayList<DietBeen>(), R.layout.item_classic_medicine_record_home) {
            @Override
            public void convert(CommonHolder holder, final DietBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
                // Rows without a cover collapse the picture view with GONE, so the title takes its
                // space.
                holder.setVisibility(R.id.picture, TextUtils.isEmpty(item.cover) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaDietIngredientsActivity.class).putExtra("title", item.name).putExtra("data", item.diet_id), null);
                    }
                });
            }
        };
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // This runs for the menu-text tap and for Enter in the keyword field. After 150 ms it
        // moves focus to the state layout, hides the keyboard, then starts a fresh search from
        // page one.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh(true);
            }
        }, 150);
    }
}
