/*
 * Shows the doctor's favorited doctors as a paged list inside a state layout, opening a doctor's
 * page on tap and offering removal on long press. The RecyclerView and its adapter are built with
 * the application context when the fragment object is created. initView later places that list
 * into the inflated state layout and loads the first page. Paging state lives in the adapter:
 * refresh asks it for the page index, and each reply updates the page count and current page
 * before RecyclerViewUtils applies data or error to the layout.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicDoctorBeen;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.ui.main.home.DoctorInfoActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的 收藏 -- 医生
 */

public class CollectDoctorFragment extends BaseFragment {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.CollectDoctorFragment";
    /**
     * Marked nullable to match the optional binding, yet initView and onDestroyView dereference
     * it, so the inflated layout has to contain content_container.
     */
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Built from the application context rather than an activity, so the list exists before any
     * view is inflated and is added to the state layout in initView.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    private CommonAdapter<ClassicDoctorBeen> mAdapter = new CommonAdapter<ClassicDoctorBeen>(new ArrayList<ClassicDoctorBeen>(), R.layout.item_collect_doctor) {
        @Override
        public void convert(CommonHolder holder, final ClassicDoctorBeen item, int position) {
            ImageUtil.setAvater((ImageView) holder.getView(R.id.doctor_avatar), item.picture);
            holder.setText(R.id.doctor_name, item.realname);
            holder.setText(R.id.doctor_job, item.title);
            holder.setText(R.id.doctor_area, item.area);
            holder.setText(R.id.doctor_department, item.department);
            holder.setText(R.id.doctor_skills, "擅长:" + item.skills);
            holder.setText(R.id.doctor_price, item.price + "元/次");
            holder.setText(R.id.doctor_buy_num, item.buy_num + "人咨询");
            RatingBarView doctor_score = (RatingBarView) holder.getView(R.id.doctor_score);
            // The cast drops the fraction, so a score of 4.7 shows 4 stars.
            doctor_score.setStar((int) item.score, false);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The doctor id is passed as a string, with the department under the
                    // "departments" key.
                    ActivityCompat.startActivity(
                            CollectDoctorFragment.this.getActivity(),
                            new Intent(CollectDoctorFragment.this.getContext(), DoctorInfoActivity.class)
                                    .putExtra("doctor_id", String.valueOf(item.user_id))
                                    .putExtra("departments", item.department),
                            null
                    );
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RemindDialog dialog = RemindDialog.newInstance("温馨提示", "需要取消收藏该医师吗？", "取消", "确定");
                    dialog.setListener(new RemindDialog.RemindingListener() {
                        @Override
                        public void onSubmit() {
                            // The row is removed only in onSuccess; mDatas and
                            // notifyDataSetChanged here belong to the CommonAdapter itself.
                            Api.getIntance().getService().deleteDoctorFavor(item.user_id).subscribeOn
                                    (Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(getThis()
                                    .<JsonObject>bindToLifecycle()).subscribe(new BaseResult() {
                                @Override
                                protected void onSuccess(JsonObject json) {
                                    mDatas.remove(item);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    dialog.show(getChildFragmentManager(), "RemindDialog");
                    return true;
                }
            });
        }
    };

    {
        // Runs when the fragment object is constructed, before onCreateView; reaching the end of
        // the list loads the next page through refresh(false).
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_simplestatelayout, container, false);
    }

    @Override
    public void onDestroyView() {
        mStateLayout.recycle();
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        TextView emptyTextView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyTextView.setText("暂无内容");
        // The list is registered at index 0 of the layout's views, so the state layout can show
        // it.
        mStateLayout.getViews().append(0, mRecyclerView);
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view switches the layout to state 3 and reloads with isRefresh
                // set to true.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        refresh(true);
    }

    protected void refresh(final boolean isRefresh) {
        // mAdapter.nextIndex(isRefresh) picks the page to request, so a refresh and a load-more
        // differ only in that index and in how RecyclerViewUtils applies the result.
        Api.getIntance().getService().getDoctorFavorList(mAdapter.nextIndex(isRefresh)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Page count and current page are stored before the rows are handed over,
                        // so the adapter's next nextIndex call works from this reply's position.
                        mAdapter.setPagecount(json.get("pagecount").getAsInt());
                        mAdapter.setCurpage(json.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The array under "doctorFavorList" is parsed with a TypeToken so that
                        // Gson builds ClassicDoctorBeen objects, not generic maps.
                        List<ClassicDoctorBeen> dataList = gson.fromJson(json.get("doctorFavorList"), new TypeToken<List<ClassicDoctorBeen>>
                                () {
                        }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }



}
