/*
 * Search screen that sends a keyword to searchClassic and shows the grouped results in one list.
 * initView builds the list inside the state layout and wires pull-to-refresh, the error view and
 * the Enter key, then focuses the input and shows the keyboard. Each of these triggers reaches
 * refresh, either directly or through click. refresh checks the keyword and runs the request;
 * onSuccess flattens ten named arrays into one list, tags each item with typeTitle, and then
 * updates the adapter and the item decoration. The adapter, recycler, refresh layout and
 * decoration are set in initView and used by the request callbacks.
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
import com.obneren.jinjiadoctor.ui.main.classic.ClassicAdapter;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicHomeDecoration;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicSearchActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.keyword_input)
    EditText mKeyword;
    /**
     * The adapter starts with an empty list, and later searches replace its contents in place
     * through getDataList.
     */
    private ClassicAdapter mAdapter;
    RecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;
    private ClassicHomeDecoration mClassicItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
    }

    @Override
    protected void onDestroy() {
        UIUtils.hideSoftInput(mStateLayout);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜索");
        mAdapter = new ClassicAdapter(getThis(), new ArrayList<JsonObject>());
        // The refresh layout and recycler are children of the state layout and are fetched from
        // it, so refresh and its callbacks can only run after initView has set them.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The decoration is given the same adapter, so it sees the item list that onSuccess fills
        // before it calls sort.
        mClassicItemDecoration = new ClassicHomeDecoration(getBaseContext(), mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list cannot scroll further up
                // (direction -1), that is, when it is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh();
            }
        });
        TextView textView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        textView.setText("暂无搜索结果");

        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view retries the search. With a keyword present, the layout
                // first switches to state 3; with no keyword, refresh only shows its prompt and
                // stops.
                if (!TextUtils.isEmpty(mKeyword.getText())) {
                    mStateLayout.switchWithAnimation(3);
                }
                refresh();
            }
        });
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter goes through click, so the keyboard handling and the 150 ms delay are
                    // the same as for the menu tap. Returning true marks this key-up as handled.
                    click();
                    return true;
                }
                return false;
            }
        });
        // The layout starts in state 4 before any search. Focus and the keyboard are requested 150
        // ms later, through the state layout's message queue.
        mStateLayout.switchWithAnimation(4);
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);
    }

    /**
     * Runs one search for the current keyword. Every path ends the refresh indicator: it is ended
     * here for an empty keyword, in onNext when a response arrives, and in onError on failure.
     */
    private void refresh() {
        if (TextUtils.isEmpty(mKeyword.getText())) {
            App.showMsg("请输入关键字");
            mRefreshLayout.refreshComplete();
            return;
        }
        Api.getIntance().getService().searchClassic(mKeyword.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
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
                        // The refresh is completed before the parent handling runs, so the
                        // indicator stops whatever that handling then does with the response.
                        mRefreshLayout.refreshComplete();
                        super.onNext(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // The order of the setList calls sets the order of the sections. For
                        // example, all symptomList items come before any medicineList item, and
                        // each item carries its section name in typeTitle.
                        List<JsonObject> dataList = new ArrayList<>();
                        setList(o, dataList, "symptomList", "症状");
                        setList(o, dataList, "medicineList", "药方");
                        setList(o, dataList, "materialList", "药材");
                        setList(o, dataList, "medicineRecordList", "医案");
                        setList(o, dataList, "physicianList", "医家");
                        setList(o, dataList, "cpMedicineList", "中成药");
                        setList(o, dataList, "dietList", "药膳");
                        setList(o, dataList, "ingredients", "食材");
                        setList(o, dataList, "pulseList", "脉象");
                        setList(o, dataList, "tongueList", "舌象");
                        // When no key yielded items, the list is cleared and state 2 is shown, so
                        // results from an earlier search do not stay on screen.
                        if (dataList.isEmpty()) {
                            mAdapter.getDataList().clear();
                            mAdapter.notifyDataSetChanged();
                            mStateLayout.switchWithAnimation(2);
                        } else {
                            // Otherwise the adapter's list is replaced with the new items, the
                            // decoration is re-sorted for them, and the list is redrawn.
                            mStateLayout.switchWithAnimation(0);
                            mAdapter.getDataList().clear();
                            mAdapter.getDataList().addAll(dataList);
                            mClassicItemDecoration.sort();
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    /**
     * Appends each element of o[key] to dataList after adding a typeTitle property set to title. A
     * missing key, a non-array value or an empty array adds nothing. Each element must be a JSON
     * object, since getAsJsonObject throws otherwise. Example: {"pulseList":[{...},{...}]} with
     * title "脉象" adds two items whose typeTitle is "脉象". The response objects themselves are
     * modified by addProperty.
     */
    private void setList(JsonObject o, List<JsonObject> dataList, String key, String title) {
        if (o.has(key)) {
            if (o.get(key).isJsonArray()) {
                JsonArray symptomList = o.get(key).getAsJsonArray();
                if (symptomList.size() > 0) {
                    for (int i = 0, j = symptomList.size(); i < j; i++) {
                        JsonObject object = symptomList.get(i).getAsJsonObject();
                        object.addProperty("typeTitle", title);
                        dataList.add(object);
                    }
                }

            }

        }
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // Waits 150 ms, then clears focus, hides the keyboard and searches. Both the Enter key and
        // the menu tap take this path.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh();
            }
        }, 150);
    }
}
