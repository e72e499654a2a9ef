/*
 * Shows one alphabet-indexed list of medicines, with pull-to-refresh, paging and a side bar that
 * jumps to a letter. Rows open a detail screen, and the navigation entries open search or category
 * screens. onCreate fixes the request parameters in mMap before the layout is set. initView takes
 * the refresh layout and recycler from the state layout, wires the refresh, load-more, retry and
 * side-bar listeners, and starts the first load after 150 ms. refresh queries the medicine API on
 * an IO thread and handles the reply on the main thread. It either replaces or appends to the
 * adapter's list, which the side bar and the item decoration also read. The state layout shows 0
 * with data, 1 on error, 2 for an empty result and 3 while a retry is pending.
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
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MedicineActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Not bound by ButterKnife. It is taken from mStateLayout in initView, so it and mRecyclerView
     * are null until initView runs.
     */
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;
    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;
    /**
     * The same map is sent on every request. Only curpage changes between calls; pagesize and
     * class are set once in onCreate.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * Created in initView around mAdapter. Its sort() is called after each change to the adapter
     * list and before notifyDataSetChanged.
     */
    private ClassicItemDecoration mClassicItemDecoration;
    /**
     * Built in the field initializer, so it exists before initView hands it to the decoration and
     * the recycler.
     */
    private CommonAdapter<MedicineBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page size of Integer.MAX_VALUE asks for every medicine in a single page. Load-more
        // continues only while the server reports curpage below pagecount.
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
        mMap.put("class", "medicine");
        setContentView(R.layout.activity_medicine);
    }

    @Override
    protected void initView() {

        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        // Reaching the list end loads the next page and appends it, using refresh(false).
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // canScrollVertically with direction -1 is false only when the content is at its
                // top. A pull therefore starts a refresh only from the first row.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view switches to state 3 and reloads from the start.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        // Scans the adapter list in order for the first header item whose tag equals the chosen
        // letter, then scrolls it to the top with zero offset. An empty tag or an empty list
        // returns at once. If no header matches, the list does not move.
        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                List<MedicineBeen> list = mAdapter.getDataList();
                int size = list.size();
                if (TextUtils.isEmpty(tag) || size <= 0) {
                    return;
                }
                for (int i = 0; i < size; i++) {
                    if (list.get(i).isHeader() && list.get(i).getTag().equals(tag)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        // The first load goes through the refresh layout's autoRefresh after 150 ms rather than
        // calling refresh directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();

            }
        }, 150);
    }

    /**
     * isRefresh true reloads and replaces the list; false fetches the next page and appends it.
     * The subscription is composed with the activity's bindToLifecycle, so its callbacks are tied
     * to the activity lifecycle.
     */
    private void refresh(final boolean isRefresh) {

        // The page number comes from the adapter's nextIndex, which is given isRefresh to choose
        // between the first and the next page.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        Api.getIntance().getService()
                .medicine(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed refresh stops the pull indicator and shows state 1, even if
                        // earlier data is still in the adapter.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        // If the list is empty, the error state stays and the index bar is hidden.
                        // Otherwise the footer is reset from the stored paging, for example
                        // curpage 2 of pagecount 2 gives SATUS_EMPTY and curpage 1 of 3 gives
                        // SATUS_LOADING.
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                            if (mIndexBar.getVisibility() == View.VISIBLE) {
                                mIndexBar.setVisibility(View.GONE);
                            }
                        } else {
                            mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (isRefresh) {//refresh 时mRefreshLayout需要置位
                            mRefreshLayout.refreshComplete();
                        }
                        // Any successful response shows the index bar again, before the base
                        // onNext handles the payload.
                        if (mIndexBar.getVisibility() == View.GONE) {
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Paging values come from the response and feed the footer checks below. A
                        // reply without pagecount or curpage makes getAsInt fail on a null
                        // element.
                        mAdapter.setPagecount(json.get("pagecount").getAsInt());
                        mAdapter.setCurpage(json.get("curpage").getAsInt());
                        List<MedicineBeen> list = new Gson().fromJson(json.get("medicineList"), new TypeToken<List<MedicineBeen>>() {
                        }.getType());
                        // Each medicine's index tag is its name, so the side bar and the
                        // decoration group rows by name.
                        for (MedicineBeen medicineBeen : list) {
                            medicineBeen.setTag(medicineBeen.name);
                        }
                        if (isRefresh) {
                            // An empty refresh clears the list, redraws it and switches to state
                            // 2.
                            if (list.isEmpty()) {
                                mAdapter.replace(list);
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(list);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                // After a refresh with data, the footer is dismissed on the last
                                // page, for example curpage 1 of pagecount 1. Otherwise it keeps
                                // loading.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            if (list.isEmpty()) {
                                // An empty next page hides the footer and leaves the existing rows
                                // unchanged.
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(list);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                // New rows are appended and the whole list is re-sorted. The
                                // footer then shows SATUS_EMPTY once curpage reaches pagecount.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                            }
                        }
                    }
                });


    }

    /**
     * Called from the field initializer, so it runs during construction, before onCreate. Each row
     * shows the medicine name. A tap opens RisaMedicineActivity with the name as "title" and
     * medicine_id as "data".
     */
    protected CommonAdapter<MedicineBeen> getAdapter() {
        return new CommonAdapter<MedicineBeen>(new ArrayList<MedicineBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(final CommonHolder holder, final MedicineBeen item, int position) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaMedicineActivity.class).putExtra("title", item.name).putExtra("data", item.medicine_id), null);
                    }
                });
            }
        };
    }

    /**
     * Called by the view binder's debounced listener when nav_menu_icon is tapped. Opens the
     * medicine search screen.
     */
    @Nullable
    @OnClick(R.id.nav_menu_icon)
    public void click() {
        startActivity(new Intent(getBaseContext(), MedicineSearchActivity.class));
    }

    /**
     * This and the next two handlers open MedicineCategoryActivity with "class" set to symptom,
     * disease or sickness. That activity uses the value for both its title and its request.
     */
    @Nullable
    @OnClick(R.id.title_symptom)
    public void title_symptom() {
        startActivity(new Intent(getBaseContext(), MedicineCategoryActivity.class).putExtra("class", "symptom"));
    }

    @Nullable
    @OnClick(R.id.title_disease)
    public void title_disease() {
        startActivity(new Intent(getBaseContext(), MedicineCategoryActivity.class).putExtra("class", "disease"));
    }

    @Nullable
    @OnClick(R.id.title_sickness)
    public void title_sickness() {
        startActivity(new Intent(getBaseContext(), MedicineCategoryActivity.class).putExtra("class", "sickness"));
    }
}
