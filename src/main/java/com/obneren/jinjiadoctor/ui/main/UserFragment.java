package com.obneren.jinjiadoctor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.user.CollectDoctorFragment;
import com.obneren.jinjiadoctor.ui.user.WalletFragment;

import greendao.util.UserHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的：未登录时显示登录入口，登录后显示用户名与手机号
 */
public class UserFragment extends BaseFragment {

    private TextView mUserName;
    private TextView mUserMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    protected void initView() {
        View root = getView();
        ((TextView) root.findViewById(R.id.title)).setText(getResources().getStringArray(R.array.main_titles)[3]);
        mUserName = (TextView) root.findViewById(R.id.user_name);
        mUserMobile = (TextView) root.findViewById(R.id.user_mobile);
        // 登录入口：未登录时点“登录/注册”进入登录页
        mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.checkOnline()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
        // 我的钱包：余额、充值、提现、银行卡、支付密码
        openOnClick(root, R.id.user_wallet, WalletFragment.class);
        // 关注的医师：列表是一个Fragment，由BaseFragmentActivity承载
        root.findViewById(R.id.user_collect_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserHelper.checkOnline()
                        ? new Intent(getContext(), BaseFragmentActivity.class).putExtra(BaseFragmentActivity.CLASS_NAME, CollectDoctorFragment.TAG)
                        : new Intent(getContext(), LoginActivity.class));
            }
        });
    }

    /**
     * 点击打开页面，未登录时先进入登录页
     */
    private void openOnClick(View root, int id, final Class<?> screen) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserHelper.checkOnline() ? screen : LoginActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        if (!UserHelper.checkOnline()) {
            mUserName.setText("登录/注册");
            mUserMobile.setText("");
            return;
        }
        Api.getIntance().getService()
                .getUserBasicInfo()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void kuon(JsonObject o) {
                        mUserName.setText(o.get("nickname").getAsString());
                        mUserMobile.setText(o.get("mobile").getAsString());
                    }
                });
    }
}
