/*
 * Shows a list of symptom names grouped under index headers, loads it from the symptom service,
 * and lets the user jump to a group from the side bar or open a symptom's detail page. onCreate
 * fixes the page size and sets the layout. initView, which relies on the bound views, pulls the
 * refresh layout and recycler out of the state layout, wires the refresh, load-more, retry and
 * side-bar listeners, and starts a refresh 150 ms later. Every load goes through refresh, which
 * writes the next page index into the shared request map; its callback then updates the adapter
 * list, the decoration's sort, the footer status and the state layout.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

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
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SymptomActivity extends BaseActivity {


  JdRefreshLayout mRefreshLayout;
  OORecyclerView mRecyclerView;
  @Bind(R.id.index_bar) IndexBar mIndexBar;
  @Bind(R.id.content_container) SimpleStateLayout mStateLayout;
  @Bind(R.id.sidebar) SideBar mSideBar;
  private ClassicItemDecoration mClassicItemDecoration;
  /**
   * Request parameters shared by every call to refresh. pagesize is set once in onCreate, and
   * curpage is overwritten before each request.
   */
  private Map<String, String> mMap = new HashMap<>();
  /**
   * Created during field initialisation, before onCreate runs, so initView can hand this same
   * adapter to both the decoration and the recycler.
   */
  private CommonAdapter<SymptomBeen> mAdapter = getAdapter();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Asks for every item in one page. The side-bar jump only searches rows that are already
    // loaded.
    mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
    setContentView(R.layout.activity_symptom);
  }

  @Override protected void initView() {
    // The refresh layout and recycler live inside the state layout's content, so they are fetched
    // through it rather than bound by id.
    mRefreshLayout = ((JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout));
    mRecyclerView = ((OORecyclerView) mStateLayout.getView(R.id.recycler));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    // The decoration shares mAdapter. Its sort is called after each change to the adapter's list
    // in onSuccess.
    mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mRecyclerView.addItemDecoration(mClassicItemDecoration);
    mRecyclerView.setAdapter(mAdapter);
    // Reaching the end of the list requests the next page and appends it, without resetting the
    // list.
    mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
      @Override public void loadMore() {
        refresh(false);
      }
    });

    mRefreshLayout.setRefreshHandler(new RefreshHandler() {
      @Override public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
        // Pull-to-refresh may only start when the content cannot scroll further up, meaning it is
        // already at the top.
        return !ViewCompat.canScrollVertically(content, -1);
      }

      @Override public void onRefreshBegin(RefreshLayout frame) {
        refresh(true);
      }
    });

    ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
    // Tapping the error view switches the state layout to state 3 and reloads from the first page.
    mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mStateLayout.switchWithAnimation(3);
        refresh(true);
      }
    });
    mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
      @Override public void indexChanged(String str) {
        List<SymptomBeen> dataList = mAdapter.getDataList();
        final int size = dataList.size();
        // An empty index string or an empty list is ignored.
        if (TextUtils.isEmpty(str) || size <= 0) {
          return;
        }
        // Scrolls the first header row whose tag equals the chosen index string to the top; if no
        // row matches, the list stays put. Example: choosing "B" with a header tagged "B" at
        // position 7 calls scrollToPositionWithOffset(7, 0).
        for (int i = 0; i < size; i++) {
          if (dataList.get(i).isHeader() && dataList.get(i).getTag().equals(str)) {
            final LinearLayoutManager layoutManager =
                ((LinearLayoutManager) mRecyclerView.getLayoutManager());
            layoutManager.scrollToPositionWithOffset(i, 0);
            return;
          }
        }
      }
    });
    // Starts the first load 150 ms after initView by asking the refresh layout to refresh itself.
    mStateLayout.postDelayed(new Runnable() {
      @Override public void run() {
        mRefreshLayout.autoRefresh();
      }
    }, 150);
  }

  /**
   * When isRefresh is true, the request starts over and replaces the list; when false, it appends
   * the next page. The page index comes from mAdapter.nextIndex(isRefresh). The request runs on an
   * io thread, is delivered on the main thread and is tied to the activity's lifecycle.
   */
  private void refresh(final boolean isRefresh) {
    mMap.put("curpage", mAdapter.nextIndex(isRefresh));
    Api.getIntance()
        .getService()
        .symptom(mMap)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(getThis().<JsonObject>bindToLifecycle())
        .subscribe(new BaseResult() {
          @Override public void onError(Throwable e) {

            super.onError(e);
            // A failed pull-to-refresh ends the header animation and shows state 1, even when rows
            // are already listed.
            if (isRefresh) {
              mRefreshLayout.refreshComplete();
              mStateLayout.switchWithAnimation(1);
            }
            // With nothing loaded, the index bar is hidden along with state 1. Otherwise the
            // footer shows SATUS_EMPTY once curpage has reached pagecount, and SATUS_LOADING if
            // not.
            if (mAdapter.getDataList().isEmpty()) {
              mStateLayout.switchWithAnimation(1);
              if (mIndexBar.getVisibility() == View.VISIBLE) {
                mIndexBar.setVisibility(View.GONE);
              }
            } else
              mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
          }

          @Override public void onNext(JsonObject jsonObject) {
            // On any response the index bar is shown again before super.onNext handles the body.
            if (isRefresh) mRefreshLayout.refreshComplete();
            if (mIndexBar.getVisibility() == View.GONE) {
              mIndexBar.setVisibility(View.VISIBLE);
            }


            super.onNext(jsonObject);
          }

          @Override protected void onSuccess(JsonObject onSuccess) {
            // The response's pagecount and curpage are stored on the adapter, where the footer
            // checks below read them.
            mAdapter.setPagecount(onSuccess.get("pagecount").getAsInt());
            mAdapter.setCurpage(onSuccess.get("curpage").getAsInt());
            Gson gson = new Gson();
            List<SymptomBeen> SymptomBeen =
                gson.fromJson(onSuccess.get("symptomList"), new TypeToken<List<SymptomBeen>>() {
                }.getType());
            // Each item's tag is set from its name, because the side-bar lookup compares against
            // getTag.
            for (SymptomBeen classicBean : SymptomBeen) {
              classicBean.setTag(classicBean.name);
            }
            // A refresh replaces the list. An empty result clears it and shows state 2. Otherwise
            // state 0 is shown, the rows are replaced and re-sorted, and the footer is dismissed
            // when curpage >= pagecount; for example, curpage 1 with pagecount 1 gives
            // SATUS_DISMISS.
            if (isRefresh) {
              if (SymptomBeen.isEmpty()) {
                mAdapter.getDataList().clear();
                mAdapter.notifyDataSetChanged();
                mStateLayout.switchWithAnimation(2);
              } else {
                mStateLayout.switchWithAnimation(0);
                mAdapter.getDataList().clear();
                mAdapter.getDataList().addAll(SymptomBeen);
                mClassicItemDecoration.sort();
                mAdapter.notifyDataSetChanged();

                mRecyclerView.setLoadMoreStatus(
                    mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
              }
            } else {
              // Load-more appends. An empty page dismisses the footer; new rows are added and
              // re-sorted, and the footer shows SATUS_EMPTY once curpage reaches pagecount.
              if (SymptomBeen.isEmpty()) {
                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
              } else {
                mAdapter.getDataList().addAll(SymptomBeen);
                mClassicItemDecoration.sort();
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setLoadMoreStatus(
                    mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
              }
            }
          }
        });
  }

  /**
   * Rows use item_classic_item and show the symptom name. Tapping a row opens SymptomInfoActivity
   * with the name as extra "title" and symptom_id as extra "data".
   */
  protected CommonAdapter<SymptomBeen> getAdapter() {
    return new CommonAdapter<SymptomBeen>(new ArrayList<SymptomBeen>(), R.layout.item_classic_item) {
      @Override public void convert(CommonHolder holder, final SymptomBeen item, int position) {
        holder.setText(R.id.title, item.name);
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {


            ActivityCompat.startActivity(getThis(),
                new Intent(getBaseContext(), SymptomInfoActivity.class).putExtra("title", item.name)
                    .putExtra("data", item.symptom_id), null);
          }
        });
      }
    };
  }



  /**
   * Bound to the optional nav_menu_icon; opens the symptom search screen.
   */
  @Nullable @OnClick(R.id.nav_menu_icon) public void click() {

    Intent intent = new Intent(getBaseContext(), SymptomSearchActivity.class);
    startActivity(intent);
  }

}
