/*
 * Builds the profile tab: a header with name and mobile number, plus rows that open user screens.
 * initView attaches every click handler once. Rows registered through openOnClick check the login
 * state at tap time and send a logged-out user to LoginActivity. showUser runs on each onResume
 * and whenever the fragment is shown again; it toggles the doctor-only rows and then either shows
 * the login prompt or fetches the basic info from the server. The approval row asks the server for
 * the current review status on each tap and opens the matching screen.
 */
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
import com.obneren.jinjiadoctor.ui.user.CollectNewsFragment;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.user.CollectDoctorFragment;
import com.obneren.jinjiadoctor.ui.user.WalletFragment;
import com.obneren.jinjiadoctor.ui.user.archive.ArchivesActivity;
import com.obneren.jinjiadoctor.ui.main.message.SystemMessageActivity;
import com.obneren.jinjiadoctor.ui.user.HelpFragment;
import com.obneren.jinjiadoctor.ui.user.SettingActivity;
import com.obneren.jinjiadoctor.ui.user.UserMedicineManagerActivity;
import com.obneren.jinjiadoctor.ui.user.order.OrderFragment;
import com.obneren.jinjiadoctor.ui.user.DoctorDataActivity;
import com.obneren.jinjiadoctor.ui.user.NormalUserFragment;
import com.obneren.jinjiadoctor.ui.user.quality.ApprovalFailedActivity;
import com.obneren.jinjiadoctor.ui.user.quality.ApprovalIngActivity;
import com.obneren.jinjiadoctor.ui.user.quality.ApprovalSuccessActivity;
import com.obneren.jinjiadoctor.ui.user.quality.QualityActivity;

import greendao.entity.User;
import greendao.util.UserHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的：未登录时显示登录入口，登录后显示用户名与手机号
 */
public class UserFragment extends BaseFragment {

    /**
     * Assigned in initView and written by showUser, so initView must have run before the first
     * onResume reaches showUser.
     */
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
                // Once the user is logged in, tapping the name does nothing; only a logged-out
                // user is sent to login.
                if (!UserHelper.checkOnline()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
        // 个人资料：医生打开 DoctorDataActivity，普通用户打开 NormalUserFragment，未登录先登录
        root.findViewById(R.id.user_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online user is read once and passed to checkOnline, so the isDoctor call
                // below uses the same User object that passed the login test.
                User user = UserHelper.getInstance().getOnLineUser();
                if (!UserHelper.checkOnline(user)) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // isDoctor picks the profile screen: true opens DoctorDataActivity and false
                    // opens NormalUserFragment.
                    startActivity(new Intent(getContext(), user.isDoctor() ? DoctorDataActivity.class : NormalUserFragment.class));
                }
            }
        });
        // 资质认证（医生）：按审核状态打开填写页、审核中、审核失败或已认证页
        root.findViewById(R.id.user_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is fetched on every tap rather than cached, so a status changed on
                // the server shows up on the next tap. There is no login check here because
                // showUser hides this row unless a doctor is logged in.
                Api.getIntance().getService()
                        .getDoctorApprovalStatus()
                        .compose(getThis().<JsonObject>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResult() {
                            @Override
                            protected void onSuccess(JsonObject o) {
                                // The status string picks the screen. "approving" opens
                                // ApprovalIngActivity, "approve_fail" opens ApprovalFailedActivity
                                // and "approved" opens ApprovalSuccessActivity. Any other string
                                // keeps the default QualityActivity.
                                String status = o.get("status").getAsString();
                                Class<?> screen = QualityActivity.class;
                                if ("approving".equals(status)) {
                                    screen = ApprovalIngActivity.class;
                                } else if ("approve_fail".equals(status)) {
                                    screen = ApprovalFailedActivity.class;
                                } else if ("approved".equals(status)) {
                                    screen = ApprovalSuccessActivity.class;
                                }
                                startActivity(new Intent(getContext(), screen));
                            }
                        });
            }
        });
        // 我的自定方（医生）
        openOnClick(root, R.id.user_medicine, new Intent(getContext(), UserMedicineManagerActivity.class));
        // 我的订单：待付款、待收货、已完成、全部
        openOnClick(root, R.id.user_order, new Intent(getContext(), OrderFragment.class));
        // 我的钱包：余额、充值、提现、银行卡、支付密码
        openOnClick(root, R.id.user_wallet, new Intent(getContext(), WalletFragment.class));
        // 健康档案
        openOnClick(root, R.id.user_archives, new Intent(getContext(), ArchivesActivity.class));
        // 关注的医师（BaseFragmentActivity承载CollectDoctorFragment）
        openOnClick(root, R.id.user_collect_doctor, new Intent(getContext(), BaseFragmentActivity.class)
                .putExtra(BaseFragmentActivity.CLASS_NAME, CollectDoctorFragment.TAG));
        // 系统消息
        openOnClick(root, R.id.user_system_message, new Intent(getContext(), SystemMessageActivity.class));
        // 我收藏的资讯（BaseFragmentActivity承载CollectNewsFragment）
        openOnClick(root, R.id.user_collect_news, new Intent(getContext(), BaseFragmentActivity.class)
                .putExtra(BaseFragmentActivity.CLASS_NAME, CollectNewsFragment.class.getName()));
        // 帮助中心
        root.findViewById(R.id.user_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help and settings open without a login check, unlike the rows wired through
                // openOnClick. Help is hosted in BaseFragmentActivity, selected by the fragment
                // TAG passed as CLASS_NAME.
                startActivity(new Intent(getActivity(), BaseFragmentActivity.class)
                        .putExtra(BaseFragmentActivity.CLASS_NAME, HelpFragment.TAG));
            }
        });
        // 设置
        root.findViewById(R.id.user_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
    }

    /**
     * 点击打开页面，未登录时先进入登录页
     */
    private void openOnClick(View root, int id, final Intent intent) {
        // The target Intent is built once, when initView runs, and reused on every tap. The login
        // state is read at tap time, so logging in or out later changes where the same row leads.
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserHelper.checkOnline() ? intent : new Intent(getContext(), LoginActivity.class));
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
        // A fragment shown again after being hidden gets no onResume, so the view is refreshed
        // here as well. Becoming hidden (hidden == true) does nothing.
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        // 资质认证只对登录的医生显示
        User online = UserHelper.getInstance().getOnLineUser();
        // Both rows use the same test. Because && short-circuits, isDoctor is only called after
        // checkOnline(online) has passed.
        getView().findViewById(R.id.user_quality).setVisibility(UserHelper.checkOnline(online) && online.isDoctor() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.user_medicine).setVisibility(UserHelper.checkOnline(online) && online.isDoctor() ? View.VISIBLE : View.GONE);
        // When logged out, the name view becomes the login prompt that its click handler acts on,
        // the mobile number is blanked, and no request is sent.
        if (!UserHelper.checkOnline()) {
            mUserName.setText("登录/注册");
            mUserMobile.setText("");
            return;
        }
        // Name and mobile are replaced only when the request succeeds; until then, the previous
        // text stays on screen.
        Api.getIntance().getService()
                .getUserBasicInfo()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        mUserName.setText(o.get("nickname").getAsString());
                        mUserMobile.setText(o.get("mobile").getAsString());
                    }
                });
    }
}
