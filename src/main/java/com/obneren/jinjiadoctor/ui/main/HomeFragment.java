package com.obneren.jinjiadoctor.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.llchyan.bannerview.BannerAdapter;
import com.llchyan.bannerview.BannerHolder;
import com.llchyan.bannerview.BannerView;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.HomeBannerBeen;
import com.obneren.jinjiadoctor.data.HomeDoctorBeen;
import com.obneren.jinjiadoctor.util.ImageUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页：轮播图与推荐医师
 */
public class HomeFragment extends BaseFragment {

    private BannerView mBannerView;
    private LinearLayout mDoctorList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initView() {
        View root = getView();
        ((TextView) root.findViewById(R.id.title)).setText(getResources().getStringArray(R.array.main_titles)[0]);
        mBannerView = new BannerView(getContext());
        ((ViewGroup) root.findViewById(R.id.banner_container)).addView(mBannerView);
        mDoctorList = (LinearLayout) root.findViewById(R.id.doctor_list);
        loadHome();
    }

    @Override
    public void onDestroyView() {
        mBannerView.stopTurning();
        super.onDestroyView();
    }

    private void loadHome() {
        Api.getIntance().getService()
                .home()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void kuon(JsonObject o) {
                        Gson gson = new Gson();
                        List<HomeBannerBeen> banners = gson.fromJson(o.get("bannerList"), new TypeToken<List<HomeBannerBeen>>() {
                        }.getType());
                        List<HomeDoctorBeen> doctors = gson.fromJson(o.get("doctorList"), new TypeToken<List<HomeDoctorBeen>>() {
                        }.getType());
                        showBanner(banners);
                        showDoctors(doctors);
                    }
                });
    }

    private void showBanner(List<HomeBannerBeen> banners) {
        mBannerView.setAdapter(new int[]{R.drawable.ic_dot_unselected, R.drawable.ic_dot_selected}, null, false, new BannerAdapter<HomeBannerBeen>(banners, R.layout.item_banner) {
            @Override
            protected void convert(BannerHolder holder, HomeBannerBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.picture);
            }
        });
        mBannerView.setCanLoop(true);
        mBannerView.startTurning(5000);
    }

    private void showDoctors(List<HomeDoctorBeen> doctors) {
        mDoctorList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final HomeDoctorBeen doctor : doctors) {
            View row = inflater.inflate(R.layout.item_collect_doctor, mDoctorList, false);
            ((TextView) row.findViewById(R.id.doctor_name)).setText(doctor.realname);
            ((TextView) row.findViewById(R.id.doctor_job)).setText(doctor.title);
            ((TextView) row.findViewById(R.id.doctor_department)).setText(doctor.department);
            ((TextView) row.findViewById(R.id.doctor_price)).setText(doctor.price + "元/次");
            mDoctorList.addView(row);
        }
    }
}
