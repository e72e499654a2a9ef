/*
 * Shows a paged list of user evaluations for the doctor whose id and name arrive as intent extras.
 * initView sets the title and puts doctor_id into mMap. It also wires pull-to-refresh, load-more
 * and a tap on the error view to refresh, then loads the first page at once. refresh sends mMap
 * with the page chosen by the adapter, maps doctorEvaluationList with Gson into
 * DoctorEvaluationBeen rows and hands them to RecyclerViewUtils; the adapter from getAdapter
 * renders avatar, nickname, time, star score and text.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.DoctorEvaluationBeen;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

/**
 * Function: 用户对医生的评价列表.
 */

public class DoctorEvaluationListActivity extends BaseActivity {
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Found in initView inside the state layout's content view, like mRecyclerView, so it is null
     * until then.
     */
    JdRefreshLayout mRefreshLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;

    OORecyclerView mRecyclerView;
    /**
     * getAdapter runs during field initialization, before a subclass's own field initializers run,
     * so an override must not depend on them.
     */
    protected CommonAdapter<DoctorEvaluationBeen> mAdapter = getAdapter();
    /**
     * Holds doctor_id, set once in initView, and curpage, rewritten by each refresh, so every page
     * is requested for the same doctor.
     */
    protected Map<String, String> mMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_evaluation);
    }

    @Override
    protected void initView() {
        // The doctor name extra fills the title pattern; if the extra is absent, String.format
        // writes "null" into it.
        mTitle.setText(String.format(Locale.CHINA, "%s的评价", getIntent().getStringExtra("doctor_name")));

        mMap.put("doctor_id", getIntent().getStringExtra("doctor_id"));

        mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        // Tapping the error view switches the state layout and retries as a refresh.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        // This first load runs immediately and counts as a refresh.
        refresh(true);
    }

    protected void refresh(final boolean isRefresh) {
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        Api.getIntance().getService().getDoctorEvaluationList(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // Only a request started as a refresh ends the pull animation.
                        if (isRefresh && mRefreshLayout != null) mRefreshLayout.refreshComplete();
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        if (isRefresh && mRefreshLayout != null) mRefreshLayout.refreshComplete();
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // Gson maps the doctorEvaluationList array straight into beans; the
                        // anonymous TypeToken keeps the List element type for it.
                        List<DoctorEvaluationBeen> dataList = gson.fromJson(o.get("doctorEvaluationList"),
                                new TypeToken<List<DoctorEvaluationBeen>>() {
                                }.getType());

                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    /**
     * Protected so a subclass can supply another row layout or binding; it is called once, while
     * the activity is being constructed.
     */
    protected CommonAdapter<DoctorEvaluationBeen> getAdapter() {
        return new CommonAdapter<DoctorEvaluationBeen>(new ArrayList<DoctorEvaluationBeen>(), R.layout.item_doctor_evaluation) {
            @Override
            public void convert(CommonHolder holder, DoctorEvaluationBeen item, int position) {
                ImageUtil.setAvater((ImageView) holder.getView(R.id.user_avatar), ImageUtil.checkPictureUrl(item.avatar));
                holder.setText(R.id.user_nickname, item.nickname);
                // created_time is multiplied by 1000 as seconds to milliseconds, so 1500 becomes
                // 1500000 before FormatCheckUtils.sdf formats it; score below must be an integer
                // string, since Integer.parseInt turns it into the star count.
                holder.setText(R.id.user_time, FormatCheckUtils.sdf.format(item.created_time * 1000L));
                ((RatingBarView) holder.getView(R.id.score)).setStar(Integer.parseInt(item.score), false);
                holder.setText(R.id.user_evaluation, item.content);
            }
        };
    }

}
