/*
 * Lets the user search medicine records by keyword and shows the matches in a paged list with
 * pull-to-refresh and load-more. Pressing Enter or tapping the menu text calls click, which hides
 * the keyboard and then calls refresh(true); pulling down calls refresh(true) directly, and
 * scrolling to the end calls refresh(false). refresh fills the shared mMap with page and keyword,
 * calls the physician API on an IO thread and handles the JSON on the main thread. There onSuccess
 * either replaces or appends adapter data and sets the footer status from the adapter's curpage
 * and pagecount.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineRecordHomeActivity;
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
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MedicineRecordHomeSearchActivity extends BaseActivity {

	@Bind(R.id.content_container)
	SimpleStateLayout mStateLayout;
	/**
	 * Not bound by ButterKnife: initView looks these up inside mStateLayout, so they are null
	 * until initView has run.
	 */
	JdRefreshLayout mRefreshLayout;
	OORecyclerView mRecyclerView;
	@Bind(R.id.keyword_input)
	EditText mKeyword;

	/**
	 * Request parameters shared by every refresh call: pagesize is put once in onCreate, while
	 * curpage and keywords are overwritten on each request.
	 */
	private Map<String, String> mMap = new HashMap<>();
	/**
	 * Built during field initialization, before onCreate, so initView attaches the same adapter
	 * instance that refresh later fills.
	 */
	private CommonAdapter<MedicineHomeBeen> mAdapter = getAdapter();

	@Override
	@Nullable
	@OnClick(R.id.nav_back)
	public void back() {
		hideSoftBack();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMap.put("pagesize", "50");
		setContentView(R.layout.activity_medicine_search);
	}

	@Override protected void initView() {

		mKeyword.setHint("搜医案");

		mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
		mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
			@Override public void loadMore() {
				refresh(false);
			}
		});

		mRefreshLayout.setRefreshHandler(new RefreshHandler() {
			@Override
			public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content,
			 View header) {
				// Pull-to-refresh may start only when the list cannot scroll further up, that is,
				// when it is already at its top.
				return !ViewCompat.canScrollVertically(content, -1);
			}

			@Override public void onRefreshBegin(RefreshLayout refreshLayout) {
				refresh(true);
			}
		});

		((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");

		// Tapping the error view switches the state layout to state 3 and retries from the first
		// page.
		mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mStateLayout.switchWithAnimation(3);
				refresh(true);
			}
		});

		mKeyword.setOnKeyListener(new View.OnKeyListener() {

			// Only the key-up of Enter runs a search and consumes the event; every other key
			// returns false so the EditText still handles normal typing.
			@Override public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					com.obneren.jinjiadoctor.ui.main.classic.record.MedicineRecordHomeSearchActivity.this.click();
					return true;
				}
				return false;
			}
		});

		mStateLayout.switchWithAnimation(4);

		// Focus and the soft keyboard are requested 150 ms later rather than immediately inside
		// initView.
		mStateLayout.postDelayed(new Runnable() {
			@Override public void run() {
				mKeyword.requestFocus();
				UIUtils.showSoftInput(App.getAppContext());
			}
		}, 150);
	}

	private void refresh(final boolean isRefresh) {
		// nextIndex chooses the page to request depending on whether this is a refresh or a
		// load-more; the keyword is sent as an empty string when the field is empty.
		mMap.put("curpage", mAdapter.nextIndex(isRefresh));
		mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" :
			mKeyword.getText().toString());
		Api.getIntance()
			.getService()
			.physician(mMap)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.compose(getThis().<JsonObject>bindToLifecycle())
			.subscribe(new BaseResult() {
			@Override public void onError(Throwable e) {
				super.onError(e);
				// On a failed refresh the pull indicator is stopped; the footer is then updated
				// from the page counters only when earlier results are still in the list.
				if (isRefresh) {
					mRefreshLayout.refreshComplete();
					mStateLayout.switchWithAnimation(1);
				}
				if (mAdapter.getDataList().isEmpty()) {
					mStateLayout.switchWithAnimation(1);
				}
				else
					mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage()
						>= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
			}

			@Override public void onNext(JsonObject jsonObject) {
				if (isRefresh) {
					// The refresh indicator is stopped before the base class handles the response,
					// whatever that response contains.
					mRefreshLayout.refreshComplete();
				}
				super.onNext(jsonObject);
			}

			@Override protected void onSuccess(JsonObject o) {

				// pagecount and curpage from the response drive every later footer decision: for
				// example, curpage 3 with pagecount 3 means the last page has been loaded.
				mAdapter.setPagecount(o.get("pagecount").getAsInt());
				mAdapter.setCurpage(o.get("curpage").getAsInt());
				Gson gson = new Gson();
				List<MedicineHomeBeen> list = gson.fromJson(o.get("physicianList"),
					new TypeToken<List<MedicineHomeBeen>>() {
					}.getType());
				for (MedicineHomeBeen been : list) {
					been.setTag(been.name);
				}
				if (isRefresh) {
					// An empty first page clears results left from the previous search and
					// switches to state 2 instead of leaving a stale list visible.
					if (list.isEmpty()) {
						mAdapter.replace(list);
						mAdapter.getDataList().clear();
						mAdapter.notifyDataSetChanged();
						mStateLayout.switchWithAnimation(2);
					}
					else {
						mStateLayout.switchWithAnimation(0);
						mAdapter.getDataList().clear();
						mAdapter.getDataList().addAll(list);
						mAdapter.notifyDataSetChanged();
						// On the last page the footer is dismissed; otherwise it stays in loading
						// state so that reaching the end fetches the next page.
						mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage()
							>= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
					}
				}
				else {
					// An empty extra page hides the footer, which ends load-more for this search.
					if (list.isEmpty()) {
						mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
					}
					else {
						mAdapter.getDataList().addAll(list);
						mAdapter.notifyDataSetChanged();
						// After appending, reaching the last page (curpage 2 with pagecount 2)
						// sets the empty footer status; otherwise loading continues.
						mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage()
							>= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
					}
				}
			}
		});
	}

	protected CommonAdapter<MedicineHomeBeen> getAdapter() {
		return new CommonAdapter<MedicineHomeBeen>(new ArrayList<MedicineHomeBeen>(),
			R.layout.item_classic_medicine_record_home) {
			@Override public void convert(final CommonHolder holder, final MedicineHomeBeen item,
			 int position) {
				ImageUtil.setPicture(holder.<ImageView>getView(R.id.picture), item.cover);
				holder.setText(R.id.title, item.name);
				// Tapping a row opens RisaMedicineRecordHomeActivity, passing the record's name as
				// title and its physician_id as data.
				holder.setOnConvertViewClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ActivityCompat.startActivity(getThis(),
							new Intent(getBaseContext(),
							RisaMedicineRecordHomeActivity.class).putExtra("title", item.name)
								.putExtra("data", item.physician_id), null);
					}
				});
			}
		};
	}

	@Nullable
	@OnClick(R.id.nav_menu_text)
	public void click() {
		// After 150 ms the focus moves to the state layout and the keyboard is hidden, then a new
		// search starts from the first page with the current keyword.
		mStateLayout.postDelayed(new Runnable() {
			@Override public void run() {
				UIUtils.requestFocus(mStateLayout);
				UIUtils.hideSoftInput(mStateLayout);
				refresh(true);
			}
		}, 150);
	}
}
