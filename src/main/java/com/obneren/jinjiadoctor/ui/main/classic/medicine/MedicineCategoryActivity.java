/*
 * Lists the categories of one class, taken from the "class" intent extra, in an alphabet-indexed
 * list with pull-to-refresh. A tap on a category opens that category's medicines. initView sets
 * the title from the class and wires the refresh, retry and side-bar listeners the way the
 * medicine list does, but without load-more. It then starts the first load after 150 ms. Each
 * refresh fetches the whole category list in one request and replaces the adapter contents. The
 * state layout shows 0 with data, 1 on error, 2 for an empty result and 3 during a retry.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MedicineCategoryActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;
    JdRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;

    private ClassicItemDecoration mClassicItemDecoration;
    private CommonAdapter<MedicineCategoryBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_category);
    }

    @Override
    protected void initView() {
        // If the extra matches none of the three classes, or is absent, the title keeps its layout
        // text.
        if (TextUtils.equals("symptom", getIntent().getStringExtra("class"))) {
            mTitle.setText("症状");
        } else if (TextUtils.equals("disease", getIntent().getStringExtra("class"))) {
            mTitle.setText("疾病");
        } else if (TextUtils.equals("sickness", getIntent().getStringExtra("class"))) {
            mTitle.setText("病性");
        }

        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, that is,
                // when it is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view shows state 3 and refetches the full list.
                mStateLayout.switchWithAnimation(3);
                refresh();

            }
        });
        // Jumps to the first header item whose tag equals the chosen letter. An empty tag or an
        // empty list does nothing, and so does a letter with no matching header.
        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                List<MedicineCategoryBeen> list = mAdapter.getDataList();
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
        // The first load starts through autoRefresh after 150 ms instead of calling refresh
        // directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();

            }
        }, 150);
    }

    /**
     * There is no paging. Every call requests all categories of the class extra, and its callbacks
     * are tied to the activity lifecycle.
     */
    protected void refresh() {
        Api.getIntance().getService()
                .medicineCategory(getIntent().getStringExtra("class"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Every error stops the pull indicator, shows state 1 and hides the index
                        // bar, whether or not older rows are still in the adapter.
                        mRefreshLayout.refreshComplete();
                        mStateLayout.switchWithAnimation(1);
                        if (mIndexBar.getVisibility() == View.VISIBLE) {
                            mIndexBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Every response stops the pull indicator and shows the index bar before
                        // the base onNext handles the payload.
                        mRefreshLayout.refreshComplete();
                        if (mIndexBar.getVisibility() == View.GONE) {
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // The reply carries no paging, so the adapter's paging is fixed at one
                        // page of one.
                        mAdapter.setPagecount(1);
                        mAdapter.setCurpage(1);
                        List<MedicineCategoryBeen> list = new Gson().fromJson(json.get("categoryList"), new TypeToken<List<MedicineCategoryBeen>>() {
                        }.getType());
                        for (MedicineCategoryBeen categoryBeen : list) {
                            // Categories are indexed by their title, so the side bar letters come
                            // from category_title.
                            categoryBeen.setTag(categoryBeen.category_title);
                        }
                        // An empty result clears the list and shows state 2. Otherwise the list is
                        // replaced, sorted for the decoration, then redrawn.
                        if (list.isEmpty()) {
                            mAdapter.getDataList().clear();
                            mAdapter.notifyDataSetChanged();
                            mStateLayout.switchWithAnimation(2);
                        } else {
                            mStateLayout.switchWithAnimation(0);
                            mAdapter.getDataList().clear();
                            mAdapter.getDataList().addAll(list);
                            mClassicItemDecoration.sort();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });


    }

    /**
     * Rows show category_title. A tap opens MedicineCategoryListActivity and passes on the current
     * class, the category title, and category_id under the key "pid".
     */
    protected CommonAdapter<MedicineCategoryBeen> getAdapter() {
        return new CommonAdapter<MedicineCategoryBeen>(new ArrayList<MedicineCategoryBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(final CommonHolder holder, final MedicineCategoryBeen item, int position) {
                holder.setText(R.id.title, item.category_title);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), MedicineCategoryListActivity.class);
                        intent.putExtra("class", getIntent().getStringExtra("class"));
                        intent.putExtra("category_title", item.category_title);
                        intent.putExtra("pid", item.category_id);

                        startActivity(intent);
                    }
                });
            }
        };
    }


}
