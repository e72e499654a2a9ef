/*
 * Searches news by keyword and lists the results in a pull-to-refresh RecyclerView inside a state
 * layout. initView wires four entry points, each ending in refresh(): pulling down, tapping the
 * error view, pressing Enter in the keyword field, and tapping nav_menu_text. refresh sends the
 * keyword through Api's newsList on an IO thread and handles the reply on the main thread. The
 * subscription is bound to the activity lifecycle, and each reply replaces the adapter's list in
 * place. mMap is one shared map reused by every request, and click() waits 150 ms and hides the
 * keyboard before searching.
 */
package com.obneren.jinjiadoctor.ui.main.news;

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
import com.obneren.jinjiadoctor.data.NewsChildBeen;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.UIUtils;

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

public class NewsSearchActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.keyword_input)
    EditText mKeyword;
    /**
     * Only the "keywords" entry is ever put here, so each search overwrites the previous keyword
     * in the same reused map.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Both views live inside mStateLayout and are looked up in initView; they are null until then.
     */
    JdRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    /**
     * The adapter starts with an empty list, and refresh later clears and refills that same list
     * rather than creating a new adapter.
     */
    CommonAdapter<NewsChildBeen> mAdapter = new CommonAdapter<NewsChildBeen>(new ArrayList<NewsChildBeen>(), R.layout.item_news_child) {
        @Override
        public void convert(CommonHolder holder, final NewsChildBeen item, int position) {
            ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
            holder.setText(R.id.title, item.title);
            holder.setText(R.id.category_title, item.category_title);
            holder.setText(R.id.created_time, item.created_time);
            holder.setText(R.id.collection_num, String.valueOf(item.collection_num));
            holder.setText(R.id.favor_num, String.valueOf(item.favor_num));
            // Tapping a row opens NewsChildContentActivity, passing the item's news_id under
            // "data" plus its category_title.
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), NewsChildContentActivity.class);
                    intent.putExtra("data", item.news_id);
                    intent.putExtra("category_title", item.category_title);
                    ActivityCompat.startActivity(v.getContext(), intent, null);
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_search);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard through mStateLayout before super.onDestroy runs, while the bound
        // field is still set.
        UIUtils.hideSoftInput(mStateLayout);

        super.onDestroy();
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜资讯");
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setAdapter(mAdapter);
        // A pull always runs a full search for the current keyword; there is no paging or
        // appending.
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A direction of -1 asks whether the list can still scroll up, so a pull only
                // starts a refresh when the list is already at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });
        TextView emptyTextView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyTextView.setText("暂无搜索结果");
        // The state switch runs only for a non-empty keyword, but refresh runs either way. With an
        // empty keyword it just shows the message and returns.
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
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean res = false;
                // Matching only ACTION_UP runs one search per Enter press instead of one for
                // key-down and one for key-up. Returning true consumes the event, so the EditText
                // never handles that Enter itself.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    click();
                    res = true;
                }
                return res;
            }
        });
        // The layout starts in state 4. After a 150 ms delay posted on mStateLayout, focus moves
        // to the keyword field and the soft keyboard opens.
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
     * Only shows a message and stops the refresh spinner when the keyword is empty. Otherwise it
     * sends the keyword and replaces the adapter contents with the "newsList" array of the response.
     */
    private void refresh(boolean bool) {
        // refreshComplete is still called on this early return, so a spinner started by a
        // pull-down does not stay visible.
        if (TextUtils.isEmpty(mKeyword.getText())) {
            App.showMsg("搜索内容为空");
            mRefreshLayout.refreshComplete();
            return;
        }
        mMap.put("keywords", mKeyword.getText().toString());
        Api.getIntance().getService().newsList(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the spinner stops and the layout switches to state 1.
                        mRefreshLayout.refreshComplete();
                        mStateLayout.switchWithAnimation(1);
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        }
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        // Every response stops the spinner before BaseResult's onNext receives it.
                        mRefreshLayout.refreshComplete();
                        super.onNext(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mStateLayout.switchWithAnimation(0);
                        Gson gson = new Gson();
                        // The TypeToken keeps the element type, so Gson builds NewsChildBeen
                        // objects from the "newsList" array rather than generic maps.
                        List<NewsChildBeen> dataList = gson.fromJson(o.get("newsList"), new TypeToken<List<NewsChildBeen>>() {
                        }.getType());
                        // An empty reply also clears the old rows, so results of an earlier
                        // keyword do not remain under state 2.
                        if (dataList.isEmpty()) {
                            mAdapter.getDataList().clear();
                            mAdapter.notifyDataSetChanged();
                            mStateLayout.switchWithAnimation(2);
                        } else {
                            mStateLayout.switchWithAnimation(0);
                            // Clearing before addAll makes the list show only the latest search,
                            // never results merged from two keywords.
                            mAdapter.getDataList().clear();
                            mAdapter.getDataList().addAll(dataList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    @OnClick(R.id.nav_menu_text)
    @Nullable
    public void click() {
        // Called from the Enter key listener and from the nav_menu_text binding. After 150 ms it
        // moves focus to the state layout, hides the keyboard and then searches.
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
