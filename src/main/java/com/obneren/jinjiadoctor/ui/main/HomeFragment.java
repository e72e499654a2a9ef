/*
 * Drives the home tab. initView builds the banner, the recommended-doctor list and the shortcut
 * buttons, then calls loadHome once to fill the banner and doctors. onResume calls loadPatients
 * each time the fragment resumes. For a logged-in doctor, that method rebuilds the patient rows.
 * Tapping a row goes through openChat, which for a paid consultation first calls startOrder, then
 * startChat opens a private chat with the order details. Each request is bound to the fragment
 * lifecycle, with network work on the io scheduler and results on the main thread.
 */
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
import android.widget.LinearLayout;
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
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.main.home.ConversationListActivity;
import com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionFirstFragment;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfBodyFragment;
import com.obneren.jinjiadoctor.util.ImageUtil;

import greendao.entity.User;
import greendao.util.UserHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页：轮播图与推荐医师
 */
public class HomeFragment extends BaseFragment {

    /**
     * Created in initView and added to banner_container. onDestroyView stops its turning.
     */
    private BannerView mBannerView;
    private RecyclerView mDoctorList;
    /**
     * Starts with an empty list. showDoctors later refills that same list in place.
     */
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
        // The empty ArrayList becomes the adapter's data list, which showDoctors clears and
        // appends to.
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
        // 消息：聊天会话列表（先登录）
        root.findViewById(R.id.home_conversations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to LoginActivity instead of the conversation list.
                startActivity(new Intent(getContext(), UserHelper.checkOnline() ? ConversationListActivity.class : LoginActivity.class));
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
        // Banner and doctors load once per view creation. Patients reload on every resume, in
        // onResume.
        loadHome();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the patient list reflects changes made on other screens, such
        // as a started consultation.
        loadPatients();
    }

    /**
     * 我的患者（医生）：已付款、问诊中、已结束的问诊，点击进入与患者的聊天
     */
    private void loadPatients() {
        User user = UserHelper.getInstance().getOnLineUser();
        final View container = getView().findViewById(R.id.home_patients_container);
        // Because || short-circuits, isDoctor is only evaluated when checkOnline(user) returns
        // true. Users who are not doctors or not logged in get a hidden section.
        if (!UserHelper.checkOnline(user) || !user.isDoctor()) {
            container.setVisibility(View.GONE);
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Only page 1 with 50 entries is requested; later patients are not loaded.
        map.put("curpage", "1");
        map.put("pagesize", "50");
        Api.getIntance().getService()
                .getMyPatientList(map)
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        container.setVisibility(View.VISIBLE);
                        LinearLayout list = (LinearLayout) container.findViewById(R.id.home_patient_list);
                        // Old rows are removed first, so repeated resumes do not stack duplicate
                        // rows.
                        list.removeAllViews();
                        for (JsonElement element : o.getAsJsonArray("patientList")) {
                            final JsonObject patient = element.getAsJsonObject();
                            String status = patient.get("status").getAsString();
                            // Status text mapping: "paid" shows 待接诊, "consulting" shows 问诊中, and
                            // any other value shows 已结束.
                            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_home_patient, list, false);
                            ((TextView) row.findViewById(R.id.patient_name)).setText(patient.get("name").getAsString());
                            ((TextView) row.findViewById(R.id.patient_status)).setText(
                                    "paid".equals(status) ? "待接诊" : "consulting".equals(status) ? "问诊中" : "已结束");
                            ((TextView) row.findViewById(R.id.patient_time)).setText(patient.get("created_time").getAsString());
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openChat(patient);
                                }
                            });
                            list.addView(row);
                        }
                    }
                });
    }

    /**
     * 待接诊的先开始问诊，再打开聊天
     */
    private void openChat(final JsonObject patient) {
        // Anything not yet paid-only opens the chat directly with its current status; no request
        // is made.
        if (!"paid".equals(patient.get("status").getAsString())) {
            startChat(patient, patient.get("status").getAsString());
            return;
        }
        // A paid consultation is started on the server with its order_sn first. The chat opens
        // only on success, with the status already set to "consulting".
        Api.getIntance().getService()
                .startOrder(patient.get("order_sn").getAsString())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        startChat(patient, "consulting");
                    }
                });
    }

    private void startChat(JsonObject patient, String status) {
        // These extras travel with the conversation. Every patient field read here, and user_id
        // and name below, must be present or get throws.
        Bundle extras = new Bundle();
        extras.putString("chat_object", "patient");
        extras.putString("status", status);
        extras.putString("order_sn", patient.get("order_sn").getAsString());
        extras.putString("first_consult_time", patient.get("first_consult_time").getAsString());
        // A private conversation is opened with the patient's user_id as target and name as title.
        RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE,
                patient.get("user_id").getAsString(), patient.get("name").getAsString(), extras);
    }

    @Override
    public void onDestroyView() {
        // Turning is stopped before super.onDestroyView, while the banner view is still attached.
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
                    protected void onSuccess(JsonObject o) {
                        Gson gson = new Gson();
                        // A TypeToken is needed because a generic List type cannot be given to
                        // Gson as a plain class.
                        List<HomeBannerBeen> banners = gson.fromJson(o.get("bannerList"), new TypeToken<List<HomeBannerBeen>>() {
                        }.getType());
                        showBanner(banners);
                        showDoctors(o.getAsJsonArray("doctorList"));
                    }
                });
    }

    private void showBanner(List<HomeBannerBeen> banners) {
        // The two drawables are the unselected and selected page-indicator dots.
        mBannerView.setAdapter(new int[]{R.drawable.ic_dot_unselected, R.drawable.ic_dot_selected}, null, false, new BannerAdapter<HomeBannerBeen>(banners, R.layout.item_banner) {
            @Override
            protected void convert(BannerHolder holder, HomeBannerBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.picture);
            }
        });
        mBannerView.setCanLoop(true);
        // Looping turning starts here and keeps running until onDestroyView calls stopTurning.
        mBannerView.startTurning(5000);
    }

    private void showDoctors(Iterable<JsonElement> doctors) {
        // HomeAdapter 按 typeTitle 把这些行显示为医师
        mDoctorAdapter.getDataList().clear();
        for (JsonElement doctor : doctors) {
            JsonObject item = doctor.getAsJsonObject();
            // The type-title property is written into the response object itself before it is
            // added as a row.
            item.addProperty(HomeItemDecoration.TYPE_TITLE, "医师");
            mDoctorAdapter.getDataList().add(item);
        }
        mDoctorAdapter.notifyDataSetChanged();
    }
}
