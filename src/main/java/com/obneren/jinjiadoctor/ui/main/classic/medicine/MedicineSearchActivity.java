/*
 * Searches medicines by keyword and lists the matching names in a paged list. Pressing enter in
 * the keyword box or tapping the menu text goes through click, which hides the keyboard and calls
 * refresh(true). Pull-to-refresh and a tap on the error view also call refresh(true), while
 * reaching the end of the list calls refresh(false). refresh writes the page and keyword into the
 * shared parameter map and requests on the io thread. The reply is handled on the main thread,
 * where onSuccess stores the server's paging, replaces or appends rows, and sets the state layout
 * and the load-more footer. Tapping a row opens RisaMedicineActivity for that medicine.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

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
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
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

public class MedicineSearchActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    @Bind(R.id.keyword_input)
    EditText mKeyword;

    /**
     * Query parameters shared by every request: pagesize and class are set once here, and curpage
     * and keywords are overwritten on each refresh call.
     */
    private Map<String, String> mMap = new HashMap<>();

    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;
    /**
     * Created in the field initializer, so the adapter exists before onCreate runs and can be
     * attached in initView.
     */
    private CommonAdapter<MedicineBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.put("pagesize", "50");
        mMap.put("class", "medicine");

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
        mKeyword.setHint("搜方");
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext())); //线性
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); //动画
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL)); //分割线
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

        mRefreshLayout.setRefreshHandler(new RefreshHandler() { //设置刷新控件
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A negative direction asks whether the content can still scroll up, so a pull
                // starts a refresh only when the list is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() { //点击失败状态布局
            @Override
            public void onClick(View v) {
                // Switches to state 3 before retrying, so the error view is replaced while a new
                // first-page request runs.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both key down and key up reach this listener, so acting only on ACTION_UP runs
                // one search per press. Returning true consumes the enter key.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    return true;
                }
                return false;
            }
        });

        // State 4 is the state shown before any search has been made.
        mStateLayout.switchWithAnimation(4);
        // The focus request and keyboard are posted 150 ms later on the layout's queue rather than
        // run inline in initView.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus(); //弹出键盘代码块
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);
    }


    private void refresh(final boolean isRefresh) {
        // The adapter chooses the page from isRefresh. Its curpage changes only from a successful
        // reply in onSuccess.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // TextUtils.isEmpty also covers a null text, so keywords is sent as an empty string rather
        // than failing.
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        Api.getIntance().getService().medicine(mMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed first-page request ends the pull-to-refresh animation so the
                        // header does not stay open.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        } else {
                            // After a failed load-more, the footer shows SATUS_EMPTY once curpage
                            // has reached pagecount, and SATUS_LOADING otherwise.
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage()
                                    >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                        }
                    }

                    @Override
                    public void onNext(JsonObject t) {
                        if (isRefresh) {
                            // Completes the refresh animation before the base class dispatches the
                            // reply, so it ends whether or not the reply counts as a success.
                            mRefreshLayout.refreshComplete();
                        }
                        super.onNext(t);
                    }

                    @Override
                    protected void onSuccess(JsonObject result) {
                        // The reply must carry pagecount and curpage. If either key is absent, get
                        // returns null and the call throws.
                        mAdapter.setPagecount(result.get("pagecount").getAsInt());
                        mAdapter.setCurpage(result.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        List<MedicineBeen> dataList = gson.fromJson(result.get("medicineList"), new TypeToken<List<MedicineBeen>>() {
                        }.getType());
                        for (MedicineBeen medicine: dataList) {
                            // Each item's tag is its name.
                            medicine.setTag(medicine.name);
                        }
                        // A refresh replaces the whole list, while a load-more appends to it.
                        if (isRefresh) {
                            if (dataList.isEmpty()) {
                                // An empty first page leaves the adapter with no rows, redraws it
                                // and switches to state 2.
                                mAdapter.replace(dataList);
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                                // Example: with curpage 3 and pagecount 3, 3 >= 3 hides the footer
                                // (SATUS_DISMISS). With curpage 1 and pagecount 3, it keeps
                                // SATUS_LOADING so scrolling to the end asks for page 2.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage()
                                        >= mAdapter.getPagecount() ?
                                        OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            if (dataList.isEmpty()) {
                                // An empty extra page hides the footer and adds no rows.
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                                // Unlike a refresh, a load-more that reaches the last page leaves
                                // the footer at SATUS_EMPTY instead of hiding it.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage()
                                        >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });
    }

    /**
     * Builds an adapter over an initially empty ArrayList using the item_classic_item row layout.
     * Each row shows the medicine name.
     */
    protected CommonAdapter<MedicineBeen> getAdapter() {
        return new CommonAdapter<MedicineBeen>(new ArrayList<>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final MedicineBeen item, int positon) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens RisaMedicineActivity with the name as the "title" extra and
                        // medicine_id as the "data" extra.
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaMedicineActivity
                                .class).putExtra("title", item.name).putExtra("data", item.medicine_id), null);
                    }
                });
            }
        };
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // Used by both the menu text and the enter key. After 150 ms it moves focus onto the state
        // layout, hides the keyboard, and then starts a first-page search with the current
        // keyword.
        this.mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh(true);
            }
        }, 150);
    }
}
