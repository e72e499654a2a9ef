package com.obneren.jinjiadoctor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.llchyan.bannerview.BannerAdapter;
import com.llchyan.bannerview.BannerHolder;
import com.llchyan.bannerview.BannerView;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.HomeBannerBeen;
import com.obneren.jinjiadoctor.ui.main.home.DoctorListActivity;
import com.obneren.jinjiadoctor.ui.main.home.HomeAdapter;
import com.obneren.jinjiadoctor.ui.main.home.HomeItemDecoration;
import com.obneren.jinjiadoctor.ui.main.home.HomeSearchActivity;
import com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionFirstFragment;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfBodyFragment;
import com.obneren.jinjiadoctor.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页：轮播图与推荐医师
 */
public class HomeFragment extends BaseFragment {

    private BannerView mBannerView;
    private RecyclerView mDoctorList;
    private HomeAdapter mDoctorAdapter;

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
        // 推荐医师：点击进入医师主页
        mDoctorList = (RecyclerView) root.findViewById(R.id.doctor_list);
        mDoctorList.setLayoutManager(new LinearLayoutManager(getContext()));
        mDoctorList.addItemDecoration(new LinearDecoration(1));
        mDoctorAdapter = new HomeAdapter(getActivity(), new ArrayList<JsonObject>());
        mDoctorList.setAdapter(mDoctorAdapter);
        // 找医师
        root.findViewById(R.id.home_find_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DoctorListActivity.class));
            }
        });
        // 搜索医师、病症
        root.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HomeSearchActivity.class));
            }
        });
        // 自我诊断（BaseFragmentActivity承载SelfBodyFragment）
        root.findViewById(R.id.home_self_diagnosis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BaseFragmentActivity.class)
                        .putExtra(BaseFragmentActivity.CLASS_NAME, SelfBodyFragment.TAG));
            }
        });
        // 体质辨识（BaseFragmentActivity承载ConstitutionFirstFragment）
        root.findViewById(R.id.home_constitution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BaseFragmentActivity.class)
                        .putExtra(BaseFragmentActivity.CLASS_NAME, ConstitutionFirstFragment.TAG));
            }
        });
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
                        showBanner(banners);
                        showDoctors(o.getAsJsonArray("doctorList"));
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

    private void showDoctors(Iterable<JsonElement> doctors) {
        // HomeAdapter 按 typeTitle 把这些行显示为医师
        mDoctorAdapter.getDataList().clear();
        for (JsonElement doctor : doctors) {
            JsonObject item = doctor.getAsJsonObject();
            item.addProperty(HomeItemDecoration.TYPE_TITLE, "医师");
            mDoctorAdapter.getDataList().add(item);
        }
        mDoctorAdapter.notifyDataSetChanged();
    }
}
