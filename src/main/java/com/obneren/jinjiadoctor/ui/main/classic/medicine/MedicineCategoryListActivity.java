/*
 * Shows a medicine category as groups of medicines, using the "class" and "pid" intent extras as
 * the request arguments. refresh fetches the category list on an IO thread and builds one group
 * per category, with that category's medicines as children. It then switches the state layout to
 * the list, or to the empty view when there are no categories. Pull-to-refresh, a tap on the error
 * view and a delayed auto refresh at the end of initView all lead to refresh. Tapping a medicine
 * opens RisaMedicineActivity with its name and id.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 本类：经典医学-中间页
 */
public class MedicineCategoryListActivity extends BaseActivity {

    /**
     * Parent of the refresh layout and the recycler view, which initView looks up through getView.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;

    /**
     * Both stay null until initView fetches them from mStateLayout, so refresh must not run before
     * initView.
     */
    JdRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;


    /**
     * Null until the first successful response, which creates it in onSuccess.
     */
    private MedicineCategoryAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_category);
    }

    @Override
    protected void initView() {
        mTitle.setText(getIntent().getStringExtra("category_title"));
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(1));

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the content cannot scroll further up, that
                // is, when the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh();
            }
        });

        //设置emptyView默认text
        TextView emptyTextView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyTextView.setText("暂无内容");

        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the error view switches to state 3 and then repeats the request.
                mStateLayout.switchWithAnimation(3);
                refresh();
            }
        });

        // The first load goes through the refresh layout's auto refresh 150 ms after initView, not
        // through a direct call to refresh.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * The request runs on an IO thread and delivers on the main thread, bound to the activity's
     * lifecycle. Every callback below touches views, so the main-thread step is needed.
     */
    protected void refresh() {
        Api.getIntance().getService()
                .medicineCategory(
                        getIntent().getStringExtra("class"),
                        getIntent().getStringExtra("pid")
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the refresh header is closed and the state layout switches to
                        // state 1.
                        mRefreshLayout.refreshComplete();
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(JsonObject result) {
                        // The refresh completes before the result is passed to the base class, so
                        // the header closes whatever onSuccess then does with the data.
                        mRefreshLayout.refreshComplete();
                        super.onNext(result);
                    }

                    @Override
                    protected void onSuccess(JsonObject result) {
                        // A response without a "categoryList" array throws here, before any view
                        // state changes.
                        JsonArray array = result.get("categoryList").getAsJsonArray();
                        List<MedicineGroupEntiy> mDatas = new ArrayList<>();
                        // When no categories come back, the adapter is created empty or cleared,
                        // and the state layout switches to state 2. This path never attaches the
                        // child click listener.
                        if (array.size() <= 0) {
                            if (mAdapter == null) {
                                //这里只需要绑定adapter
                                mAdapter = new MedicineCategoryAdapter(getBaseContext(), mDatas);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                //这里只需要清空数据并刷新
                                mAdapter.getDatas().clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            mStateLayout.switchWithAnimation(2);

                        } else {
                            int length = array.size();
                            for (int i = 0; i < length; i++) {
                                // The group is added to the list before its fields are filled. A
                                // missing field throws out of onSuccess for the whole response.
                                MedicineGroupEntiy mMedicineGroupEntiy = new MedicineGroupEntiy();
                                mDatas.add(mMedicineGroupEntiy);
                                JsonObject mJsonObject = array.get(i).getAsJsonObject();
                                mMedicineGroupEntiy.setHeader(mJsonObject.get("category_title").getAsString());
                                mMedicineGroupEntiy.setClassName(mJsonObject.get("class").getAsString());
                                mMedicineGroupEntiy.setCategory_id(mJsonObject.get("category_id").getAsString());
                                ArrayList<MedicineBeen> children = new ArrayList<>();
                                mMedicineGroupEntiy.setChildren(children);
                                // The children list stays empty when "medicineList" is JSON null,
                                // is not an array, or has no entries.
                                if (!mJsonObject.get("medicineList").isJsonNull() && mJsonObject.get("medicineList").isJsonArray() && mJsonObject.get("medicineList").getAsJsonArray().size() > 0) {
                                    JsonArray mJsonArray = mJsonObject.get("medicineList").getAsJsonArray();
                                    int mLength = mJsonArray.size();
                                    for (int j = 0; j < mLength; j++) {
                                        JsonObject jsonObject = mJsonArray.get(j).getAsJsonObject();
                                        MedicineBeen mMedicineBeen = new MedicineBeen();
                                        // Each medicine must carry "name" and "medicine_id" as
                                        // strings.
                                        mMedicineBeen.name = jsonObject.get("name").getAsString();
                                        mMedicineBeen.medicine_id = jsonObject.get("medicine_id").getAsString();
                                        children.add(mMedicineBeen);
                                    }
                                }
                            }

                            // The child click listener is attached only when the adapter is
                            // built, which also happens when the current adapter holds no groups.
                            // Other refreshes reuse that adapter and replace its contents in place.
                            if (mAdapter == null || mAdapter.getDatas().isEmpty()) {
                                mAdapter = new MedicineCategoryAdapter(getBaseContext(), mDatas);

                                mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                    @Override
                                    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                        // Looks up the clicked medicine through the mAdapter
                                        // field, not the adapter argument. groupPosition indexes
                                        // the groups and childPosition indexes that group's
                                        // children.
                                        ArrayList<MedicineBeen> medicineBeens = ((MedicineGroupEntiy) mAdapter.getDatas().get(groupPosition)).getChildren();
                                        MedicineBeen bean = medicineBeens.get(childPosition);
                                        // The medicine name goes in as "title" and its id as
                                        // "data". No options bundle is passed.
                                        ActivityCompat.startActivity(
                                                getThis(),
                                                new Intent(getBaseContext(), RisaMedicineActivity.class)
                                                        .putExtra("title", bean.name)
                                                        .putExtra("data", bean.medicine_id),
                                                null
                                        );
                                    }
                                });

                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.getDatas().clear();
                                mAdapter.getDatas().addAll(mDatas);
                                // The groups are replaced in the same list the adapter already
                                // holds, and changeDataSet then refreshes the grouped view from
                                // it.
                                mAdapter.changeDataSet();
                            }

                            mStateLayout.switchWithAnimation(0);
                        }
                    }
                });
    }

}
