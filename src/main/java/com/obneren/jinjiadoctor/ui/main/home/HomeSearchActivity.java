/*
 * Runs a keyword search screen: pressing Enter, tapping the menu text or pulling to refresh sends
 * the query to the home search service. The response's doctorList and symptomList arrays are
 * merged into one list, each item tagged with its group title, then HomeItemDecoration.sort()
 * marks the headers and the adapter redraws. The adapter, the decoration and the views taken from
 * the state layout are created in initView and used by every later callback. The state layout is
 * switched according to whether results, no results or an error came back.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeSearchActivity extends BaseActivity {

    @Bind(R.id.keyword_input)
    EditText mKeyword;
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Not bound by ButterKnife: these views live inside the state layout and are fetched from it
     * in initView.
     */
    JdRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    private HomeItemDecoration mClassicItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);

    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard, using the state layout as the view reference, before the base
        // class destroys the activity.
        UIUtils.hideSoftInput(mStateLayout);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜医师、科室、病症");
        // Starts with an empty mutable list; later searches clear and refill this same list in
        // place.
        mAdapter = new HomeAdapter(getThis(), new ArrayList<>());
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        //自定义Item分割线
        mClassicItemDecoration = new HomeItemDecoration(getBaseContext(), mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置Item增加、移除动画
        // The decoration reads the same adapter's list, so header flags and displayed rows always
        // come from one list instance.
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // Pull-to-refresh may start only when the content cannot scroll further up, that
                // is, when it is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh();
            }

        });
        ((TextView) (mStateLayout.getEmptyView().findViewById(R.id.emptyTextView))).setText("暂无搜索结果");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty keyword the state is left as is, and refresh() then shows its
                // empty-query message.
                if (!TextUtils.isEmpty(mKeyword.getText())) {
                    mStateLayout.switchWithAnimation(3);
                }
                refresh();
            }
        });

        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on key release keeps one Enter press from starting two searches;
                // returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP) {  //按键松开之后才搜索
                    //Enter key
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        click();
                        return true;
                    }
                }
                return false;
            }
        });

        mStateLayout.switchWithAnimation(4);
        mStateLayout.postDelayed(new Runnable() {
            /**
             * Starts the action required by this runnable.
             */
            @Override
            public void run() {
                // The field is focused first so that the keyboard shown next targets it.
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);

    }

    /**
     * 搜索
     */
    private void refresh() {
        // An empty query never reaches the service; refreshComplete is still called so a spinner
        // started by pull-to-refresh stops.
        if (TextUtils.isEmpty(mKeyword.getText())) {
            App.showMsg("搜索内容为空");
            mRefreshLayout.refreshComplete();
        } else {
            // The request runs on the io scheduler and delivers on the main thread;
            // bindToLifecycle ends the subscription with the activity's lifecycle.
            Api.getIntance().getService().homeSearch(mKeyword.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                            if (mAdapter.getDataList().isEmpty()) {
                                mStateLayout.switchWithAnimation(1);
                            }
                        }

                        @Override
                        public void onNext(JsonObject o) {
                            // The refresh indicator is stopped on every response before the
                            // superclass handles it.
                            mRefreshLayout.refreshComplete();
                            super.onNext(o);
                        }

                        @Override
                        protected void onSuccess(JsonObject result) {
                            // Doctors are added first, then symptoms, so each group is contiguous
                            // as sort() needs; 2 doctors and 1 symptom give D, D, S with headers
                            // at positions 0 and 2.
                            List<JsonObject> searchList = new ArrayList<>();
                            // A missing key, or one that is not an array, simply contributes no
                            // rows.
                            if (result.has("doctorList") && result.get("doctorList").isJsonArray()) {
                                JsonArray doctorList = result.get("doctorList").getAsJsonArray();
                                if (doctorList.size() > 0) {
                                    for (int i = 0, count = doctorList.size(); i < count; i++) {
                                        JsonObject doctor = doctorList.get(i).getAsJsonObject();
                                        // The group title is written into the response object
                                        // itself, where the decoration later reads it.
                                        doctor.addProperty(HomeItemDecoration.TYPE_TITLE, "医师");
                                        searchList.add(doctor);
                                    }
                                }
                            }
                            if (result.has("symptomList") && result.get("symptomList").isJsonArray()) {
                                JsonArray symptomList = result.get("symptomList").getAsJsonArray();
                                if (symptomList.size() > 0) {
                                    for (int i = 0, count = symptomList.size(); i < count; i++) {
                                        JsonObject symptom = symptomList.get(i).getAsJsonObject();
                                        symptom.addProperty(HomeItemDecoration.TYPE_TITLE, "症状");
                                        searchList.add(symptom);
                                    }
                                }
                            }
                            if (searchList.isEmpty()) {
                                // Cleared in place rather than replaced, because the decoration
                                // and the adapter both hold this list.
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                mStateLayout.switchWithAnimation(2);
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(searchList);
                                // sort() runs after the new rows are in the list and before
                                // notifyDataSetChanged, so the next layout reads fresh header
                                // flags.
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }

    }

    // 点击了搜索按钮
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // The search is posted with a 150 ms delay; focus moves off the field and the keyboard is
        // hidden before refresh() sends the request.
        mStateLayout.postDelayed(new Runnable() {
            /**
             * Starts the action required by this runnable.
             */
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh();
            }
        }, 150);

    }
}
