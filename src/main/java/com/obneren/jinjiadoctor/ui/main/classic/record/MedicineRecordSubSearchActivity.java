/*
 * Searches medicine records by keyword and shows the results in a paged list. Pressing Enter,
 * tapping the menu text, pulling down to refresh and tapping the error view all end in
 * refresh(true), whose results replace the list. Scrolling to the list end calls refresh(false),
 * which appends the next page. Both paths share mMap as the request parameters and mAdapter as the
 * page counter and data store: refresh reads the page index from the adapter before each request,
 * and onSuccess writes the server's curpage and pagecount back. Tapping a row opens
 * RisaMedicineRecordSubActivity for that record.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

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
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineRecordSubActivity;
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

public class MedicineRecordSubSearchActivity extends BaseActivity {

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.keyword_input)
    EditText mKeyword;

    /**
     * Request parameters reused across every search: pagesize is set once in onCreate, while
     * curpage and keywords are overwritten on each refresh.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Built during field initialisation, before onCreate, so this one adapter is later set on the
     * RecyclerView and also carries the paging state between requests.
     */
    private CommonAdapter<MedicineRecordBeen> mAdapter = getAdapter();
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.put("pagesize", "50");

        setContentView(R.layout.activity_medicine_search);
    }

    @Nullable
    @OnClick(R.id.nav_back)
    @Override
    public void back() {
        hideSoftBack();
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜病症");
        // The refresh layout and the recycler live inside the state layout and are fetched from it
        // rather than bound as fields.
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
            public boolean checkCanDoRefresh(RefreshLayout layout, View content, View header) {
                // Pull-to-refresh starts only when the content cannot scroll further up, that is,
                // when the list is already at its top; otherwise the gesture scrolls the list.
                return !ViewCompat.canScrollVertically(content, -1);//android.support.v4.canScrollVertically
            }

            @Override
            public void onRefreshBegin(RefreshLayout layout) {
                refresh(true);
            }
        });
        TextView another = ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView));
        another.setText("暂无搜索结果");

        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error view switches the layout to state 3 before the request;
                // onSuccess or onError switch the state again when the response arrives.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of Enter triggers a search, so one key press searches once;
                // the event is consumed only in that case, and other keys still reach the
                // EditText.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        click();
                        return true;
                    }
                }
                return false;
            }
        });
        // Starts in state 4; no request is sent here, so the list stays unloaded until the user
        // searches.
        mStateLayout.switchWithAnimation(4);
        // Focus and the soft keyboard are requested 150 ms later through the state layout's queue,
        // not synchronously inside initView.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);
    }

    /**
     * Builds the query from the adapter's next page index and the current keyword, sends it on an
     * IO thread, and handles the result on the main thread, bound to the activity lifecycle. When
     * isRefresh is true the returned page replaces the list; when it is false the page is
     * appended.
     */
    private void refresh(final boolean isRefresh) {
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // An empty field sends an empty keywords value rather than null.
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        Api
                .getIntance()
                .getService()
                .medicineRecord(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed reload first closes the pull header. After that, an empty list
                        // switches to state 1, while a list that already has rows keeps them and
                        // only updates the footer: EMPTY once curpage has reached pagecount,
                        // otherwise LOADING.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        } else {
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                        }
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        // For reloads, the pull header is closed before the response is handed to
                        // BaseResult.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        super.onNext(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Paging state comes from the response. For example, curpage 3 with
                        // pagecount 3 gives curpage >= pagecount, so the footer is set to DISMISS
                        // on a reload or EMPTY on a load-more instead of LOADING.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<List<MedicineRecordBeen>>() {
                        }.getType();
                        List<MedicineRecordBeen> list = gson.fromJson(o.get("medicineRecordList"), listType);
                        for (MedicineRecordBeen been : list) {
                            been.setTag(been.name);
                        }
                        if (isRefresh) {
                            // An empty reload result clears the rows and switches to state 2; a
                            // non-empty one switches to state 0 and replaces all rows with the new
                            // page.
                            if (list.isEmpty()) {
                                mAdapter.replace(list);
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(list);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            // A load-more that returns no rows hides the footer and leaves the
                            // list unchanged.
                            if (list.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(list);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }

                    }
                });
    }

    protected CommonAdapter<MedicineRecordBeen> getAdapter() {
        return new CommonAdapter<MedicineRecordBeen>(new ArrayList<MedicineRecordBeen>(), R.layout.item_classic_medicine_record_sub) {
            @Override
            public void convert(final CommonHolder holder, final MedicineRecordBeen item, final int position) {
                holder.setText(R.id.record_name, item.name);
                holder.setText(R.id.record_doctor, item.doctor);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record's name becomes the next screen's "title" extra, and its
                        // medicine_record_id is passed as "data".
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaMedicineRecordSubActivity.class).putExtra("title", item.name).putExtra("data", item.medicine_record_id), null);
                    }
                });
            }
        };
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // After 150 ms, focus moves to the state layout and the keyboard is hidden, so the
        // EditText no longer holds focus when the search request is sent.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);//取消EditText焦点
                UIUtils.hideSoftInput(mStateLayout);//隐藏键盘
                refresh(true);
            }
        }, 150);
    }
}
