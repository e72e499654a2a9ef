/*
 * Lets the user type a symptom keyword, fetches matching symptoms page by page from the API, and
 * lists them, with each row opening RisaSymptomActivity. initView sets up the recycler,
 * pull-to-refresh, error retry and the Enter key, and it dereferences the bound fields, so binding
 * must already have happened. Pull-to-refresh, error retry, Enter, the menu-text click and
 * load-more all lead into refresh(boolean). refresh writes the paging and keyword parameters into
 * the shared mMap and subscribes to the symptom request. Its success callback updates the
 * adapter's page counters, then either replaces the list or appends to it, and sets the footer
 * status.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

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

public class SymptomSearchActivity extends BaseActivity {
    @Bind(R.id.keyword_input)
    EditText mKeyword;

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    OORecyclerView mRecyclerView;

    JdRefreshLayout mRefreshLayout;


    /**
     * Request parameters are shared across calls: pagesize is set once in onCreate, while curpage
     * and keywords are overwritten on every refresh, so each request reuses the same map.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Built during field initialisation, before onCreate, so the adapter already exists when
     * initView attaches it. Its data list is what refresh clears or appends to.
     */
    private CommonAdapter<SymptomBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests 50 items per page; this is set before initView makes any request possible.
        mMap.put("pagesize", "50");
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
        mKeyword.setHint("搜症状");
        // The refresh layout and the recycler are looked up inside the state layout rather than
        // bound, so this must run after mStateLayout is bound.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more passes false, so results are appended to the list instead of replacing
                // it.
                refresh(false);
            }
        });

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {

            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // Pull-to-refresh is only allowed when the list cannot scroll further up, that is,
                // when it is showing its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });

        TextView emptyView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyView.setText("暂无搜索结果");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the error view switches to state 3 and then reloads from the first
                // page.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }

        });

        mKeyword.setOnKeyListener(new View.OnKeyListener() {//输入完后按键盘上的搜索键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the UP action of Enter searches, so one key press (DOWN then UP) fires one
                // search. Returning true consumes the UP event, while DOWN returns false and is
                // left to the field.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    return true;
                }
                return false;
            }
        });

        // Starts in state 4 with no request made. After 150 ms the keyword field gets focus and
        // the keyboard opens, so nothing loads until the user searches.
        mStateLayout.switchWithAnimation(4);
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);
    }

    private void refresh(final boolean isRefresh) {
        // nextIndex picks the page to request from isRefresh; the adapter's own page counters are
        // then set from the response in onSuccess.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // An empty field still sends a keywords entry, with the value "".
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        Api.getIntance().getService()
                .symptom(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed refresh has to end the pull-to-refresh header, or the header
                        // would stay on screen.
                        if (isRefresh){
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }

                        // If items are still shown, the footer status comes from the page
                        // counters. For example, curpage 3 with pagecount 3 gives EMPTY; otherwise
                        // it is LOADING, so another load-more can follow.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        } else
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);

                    }

                    @Override
                    public void onNext(JsonObject aVoid) {
                        // Only a refresh started the header, so only a refresh completes it;
                        // load-more calls leave it alone.
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        super.onNext(aVoid);
                    }

                    @Override
                    protected void onSuccess(JsonObject through) {

                        // pagecount and curpage from the response drive every later footer
                        // decision. If either key is absent, get returns null and getAsInt throws.
                        mAdapter.setPagecount(through.get("pagecount").getAsInt());
                        mAdapter.setCurpage(through.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        List<SymptomBeen> list = gson.fromJson(through.get("symptomList"), new TypeToken<List<SymptomBeen>>() {
                        }.getType());
                        for (SymptomBeen bean : list) {
                            // Every item's tag is set to its name.
                            bean.setTag(bean.name);
                        }
                        // A refresh replaces the whole list. An empty result clears the old rows
                        // and switches to state 2; a non-empty one switches to state 0 and shows
                        // the new rows.
                        if (isRefresh) {
                            if (list.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(list);
                                mAdapter.notifyDataSetChanged();
                                // After a refresh, a single page (for example curpage 1, pagecount
                                // 1) gets DISMISS; otherwise the footer is LOADING so more pages
                                // can load.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            if (list.isEmpty()) {
                                // An empty extra page only dismisses the footer; rows already
                                // loaded stay as they are.
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(list);
                                mAdapter.notifyDataSetChanged();
                                // Appended pages end with EMPTY rather than DISMISS once curpage
                                // reaches pagecount.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });

    }


    /**
     * Each row shows the symptom name. Tapping a row starts RisaSymptomActivity with the name as
     * "title" and symptom_id as "data".
     */
    protected CommonAdapter<SymptomBeen> getAdapter() {
        return new CommonAdapter<SymptomBeen>(new ArrayList<>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final SymptomBeen item, int position) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaSymptomActivity.class)
                                        .putExtra("title", item.name)
                                        .putExtra("data", item.symptom_id),
                                null);
                    }
                });
            }
        };
    }

    /**
     * 触发搜索
     */
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // Both the menu-text click and the Enter key arrive here. After 150 ms, focus moves to the
        // state layout and the keyboard is hidden, and then the first page is loaded.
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
