/*
 * Searches the medicine endpoint by keyword, with class set to cpmedicine, and shows the matches
 * as a paged list of names; tapping a row opens RisaMedicineActivity. The binder fills
 * mStateLayout and mKeyword and routes the back and menu-text taps. initView takes the refresh
 * layout and recycler from the state layout and routes pull-to-refresh, load-more, the Enter key
 * and the error view into refresh. refresh writes the page and keyword into the shared mMap and
 * sends the request. On the main thread it then replaces or appends to the adapter's rows and
 * picks the screen and footer from the returned curpage and pagecount.
 */
package com.obneren.jinjiadoctor.ui.main.classic.chineseMedicine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.medicine.MedicineBeen;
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

public class ChineseMedicineSearchActivity extends BaseActivity {

    /**
     * Holds the refresh layout and recycler looked up in initView and switches between numbered
     * screens: 0 after a non-empty first page, 1 after a failed load, 2 after an empty first page,
     * 3 on an error-view retry and 4 before the first search.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;

    @Bind(R.id.keyword_input)
    EditText mKeyword;
    /**
     * Query for every request: pagesize and class are set once in onCreate, while each refresh
     * call overwrites curpage and keywords before sending.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Filled by a field initializer, so getAdapter runs during construction, before onCreate and
     * before any view exists.
     */
    private CommonAdapter<MedicineBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMap.put("pagesize", "50");
        mMap.put("class", "cpmedicine");

        setContentView(R.layout.activity_medicine_search);

    }

    @Override
    @Nullable
    @OnClick(R.id.nav_back)
    public void back() {
        hideSoftBack();
    }

    /**
     * Reads mStateLayout and mKeyword, so the binder must have filled them first; the state layout
     * must also contain refresh_layout and recycler.
     */
    @Override
    protected void initView() {

        mKeyword.setHint("搜成药");

        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(OrientationHelper.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // Reaching the end of the list fetches the following page and appends it, while a pull
        // fetches the first page and replaces the list.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content,
                                             View header) {
                // A pull starts a refresh only when the content cannot scroll further up, that is,
                // when the list already shows its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        // Tapping the error screen switches to screen 3 and reloads the first page with the
        // current keyword.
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
                // The listener sees both the press and the release of Enter; acting only on
                // ACTION_UP runs one search per keystroke, and any other event returns false so
                // normal handling continues.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    return true;
                }
                return false;
            }
        });


        // Starts on screen 4, then after 150 ms focuses the keyword field and raises the soft
        // keyboard.
        mStateLayout.switchWithAnimation(4);
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);

    }

    /**
     * isRefresh true requests the page the adapter's nextIndex gives for a refresh and replaces
     * the rows; false requests the index it gives for load-more and appends.
     */
    private void refresh(boolean isRefresh) {

        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // An empty field sends an empty keywords value, which overwrites any keyword left from the
        // previous search.
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ?
                "" : mKeyword.getText().toString());

        // The request runs on the io scheduler and its callbacks run on the main thread;
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        Api
                .getIntance()
                .getService()
                .medicine(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed refresh closes the pull indicator and shows screen 1. An empty
                        // list also shows screen 1, but a list with rows stays visible and its
                        // footer is recomputed: curpage 3 of 3 gives SATUS_EMPTY, and curpage 2 of
                        // 3 gives SATUS_LOADING.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        if (mAdapter.getDataList().isEmpty())
                            mStateLayout.switchWithAnimation(1);
                        else
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount()
                                    ? OOFootView.SATUS_EMPTY
                                    : OOFootView.SATUS_LOADING);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Closes the pull indicator as soon as any response arrives, before the
                        // base class handles the body.
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject data) {
                        // The paging counters are taken from the response, not from the request,
                        // and decide the footer states below.
                        mAdapter.setPagecount(data.get("pagecount").getAsInt());
                        mAdapter.setCurpage(data.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        List<MedicineBeen> list = gson.fromJson(data.get("medicineList")
                                , new TypeToken<List<MedicineBeen>>() {
                                }.getType());
                        for (MedicineBeen been : list)
                            been.setTag(been.name);

                        // Refresh: an empty result clears the rows and shows screen 2. Otherwise
                        // the rows are replaced and screen 0 is shown. The footer is hidden on the
                        // last page: curpage 1 of 1 gives SATUS_DISMISS, while 1 of 4 gives
                        // SATUS_LOADING, so scrolling down loads more.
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
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount()
                                        ? OOFootView.SATUS_DISMISS
                                        : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            // Load more: an empty page hides the footer; otherwise the rows are
                            // appended, and the last page shows SATUS_EMPTY rather than
                            // SATUS_DISMISS.
                            if (list.isEmpty())
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            else {
                                mAdapter.getDataList().addAll(list);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount()
                                        ? OOFootView.SATUS_EMPTY
                                        : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });
    }

    /**
     * Each row shows the item's name; a tap opens RisaMedicineActivity with the name as title and
     * medicine_id as data.
     */
    protected CommonAdapter<MedicineBeen> getAdapter() {

        return new CommonAdapter<MedicineBeen>(new ArrayList<MedicineBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final MedicineBeen item, int position) {

                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ActivityCompat.startActivity(getThis(),
                                new Intent(getBaseContext(), RisaMedicineActivity.class)
                                        .putExtra("title", item.name)
                                        .putExtra("data", item.medicine_id),
                                null);
                    }
                });
            }
        };
    }

    /**
     * Runs on the menu-text tap and on Enter. After 150 ms it moves focus from the field to the
     * state layout, hides the keyboard and refreshes, so the keyword is read when the delayed task
     * runs, not at the tap.
     */
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {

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
