/*
 * Searches doctors by keyword and lists the matches. Enter on the keyword field and a tap on the
 * nav menu text both go through click(), which waits 150 ms, moves focus off the field, hides the
 * keyboard and calls refresh. refresh puts the keyword into mMap and requests the doctor list on
 * an io thread. The result comes back on the main thread, bound to the activity lifecycle, and its
 * "doctorList" array replaces the adapter's rows. Pull-to-refresh and taps on the error view also
 * call refresh. The state layout is switched to 4 at start, 0 after rows arrive, 2 for no rows, 1
 * on error and 3 before a retry.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicDoctorBeen;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.RatingBarView;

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
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页——搜索——搜医生
 */

public class DoctorSearchActivity extends BaseActivity {

    /**
     * butterknife
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.keyword_input)
    EditText mKeyword;
    /**
     * Neither view is bound by the binder; initView fetches both from inside mStateLayout, so they
     * are null until initView has run.
     */
    RecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;
    /**
     * Query parameters reused for every search; only the "keyword" entry is written, and each
     * search overwrites it.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Backed by a mutable ArrayList that refresh clears and refills in place. Each row fills
     * item_collect_doctor from one ClassicDoctorBeen.
     */
    CommonAdapter<ClassicDoctorBeen> mAdapter = new CommonAdapter<ClassicDoctorBeen>(new ArrayList<ClassicDoctorBeen>(),
            R.layout.item_collect_doctor) {
        @Override
        public void convert(CommonHolder holder, final ClassicDoctorBeen item, int position) {
            ImageUtil.setAvater((ImageView) holder.getView(R.id.doctor_avatar), item.picture);
            holder.setText(R.id.doctor_name, item.realname);
            holder.setText(R.id.doctor_job, item.title);
            holder.setText(R.id.doctor_area, item.area);
            holder.setText(R.id.doctor_department, item.department);
            holder.setText(R.id.doctor_skills, "擅长:" + item.skills);
            // Price and consult count get unit suffixes, e.g. price 80 and buy_num 12 show "80元/次"
            // and "12人咨询".
            holder.setText(R.id.doctor_price, item.price + "元/次");
            holder.setText(R.id.doctor_buy_num, item.buy_num + "人咨询");
            RatingBarView doctor_score = (RatingBarView) holder.getView(R.id.doctor_score);
            // The cast truncates the score, so 4.9 shows 4 stars, not 5.
            doctor_score.setStar((int) item.score, false);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the doctor detail screen, passing user_id as a string extra
                    // "doctor_id" and the department as "departments".
                    ActivityCompat.startActivity(getThis(), new Intent(getApplicationContext(),DoctorInfoActivity.class)
                                    .putExtra("doctor_id", String.valueOf(item.user_id))
                                    .putExtra("departments", item.department)
                            , null);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard that initView opened, using mStateLayout as the view, before the base
        // teardown runs.
        UIUtils.hideSoftInput(mStateLayout);
        super.onDestroy();
    }

    /**
     * Reads mStateLayout and mKeyword, so the binder must have filled them before this runs.
     */
    @Override
    protected void initView() {
        mKeyword.setHint("搜医师");
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(RecyclerView.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            // Pull-to-refresh is allowed only when the list cannot scroll further up, i.e. when it
            // is at its top.
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // default implement
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
        // Retry from the error view. The layout is switched to 3 only when there is a keyword.
        // refresh is called either way and itself shows "搜索内容为空" for an empty keyword.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mKeyword.getText())) {
                    mStateLayout.switchWithAnimation(3);
                }
                refresh(true);
            }
        });

        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            // Only the Enter key's ACTION_UP searches, so one press gives one search instead of
            // one per down and up event. Returning true consumes that event, while other keys
            // return false and reach the EditText as usual.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                //如果当前是按下的回车键
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    flag = true;
                }
                return flag;
            }
        });

        // The layout starts in state 4. Focusing the field and showing the keyboard waits 150 ms
        // after this step.
        mStateLayout.switchWithAnimation(4);
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        },150);
    }

    /**
     * isRefresh is not read here. With an empty keyword nothing is requested; otherwise one
     * request goes out with the current keyword.
     */
    private void refresh(final boolean isRefresh) {
        if (TextUtils.isEmpty(mKeyword.getText())) {
            App.showMsg("搜索内容为空");
            // Ends a pull gesture that triggered this, so the refresh header does not stay open
            // when no request is made.
            mRefreshLayout.refreshComplete();
        } else {
            mMap.put("keyword", mKeyword.getText().toString());
            Api.getIntance().getService().getDoctorList(mMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject json) {
                            mStateLayout.switchWithAnimation(0);
                            Gson gson = new Gson();
                            // Parses the "doctorList" element of the response into beans with a
                            // TypeToken, because the list's generic type is needed.
                            List<ClassicDoctorBeen> dataList = gson.fromJson(json.get("doctorList"), new TypeToken<List<ClassicDoctorBeen>>() {
                            }.getType());
                            // An empty result still clears the old rows, so a previous search's
                            // doctors are not left behind state 2.
                            if (dataList.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        /**
                         * network error or json error
                         *
                         * @param e
                         */
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            mRefreshLayout.refreshComplete();
                            // Errors switch to state 1 whether or not rows from an earlier search
                            // are still in the adapter.
                            mStateLayout.switchWithAnimation(1);
                            if (mAdapter.getDataList().isEmpty()) {
                                mStateLayout.switchWithAnimation(1);
                            }
                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {
                            // Every response closes the refresh header first and then goes on to
                            // BaseResult's own handling.
                            mRefreshLayout.refreshComplete();
                            super.onNext(jsonObject);
                        }
                    });
        }
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // The 150 ms delay runs the search after the key or click event. Focus moves to
        // mStateLayout so the keyboard can be hidden before refresh reads the keyword.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh(true);
            }
        }, 150);
    }

}
