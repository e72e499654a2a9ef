/*
 * Lists the doctor's quick replies and lets the caller pick one. Tapping a row returns RESULT_OK
 * with its text under "content" and finishes. A long press asks for confirmation, then deletes the
 * reply on the server and removes the row once success comes back. The nav menu text opens
 * AddReplyActivity with request code 10, and a RESULT_OK return reloads the list. Loading starts
 * with autoRefresh 150 ms after initView, and pull-to-refresh also calls refresh.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.obneren.jinjiadoctor.data.FastReplayBeen;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

	/**
	 * 快捷回复
	 */

	public class FastReplyActivity extends BaseActivity {

		/**
		 * butter knife
		 */
		@Bind(R.id.content_container)
		SimpleStateLayout mParentStateLayout;
		/**
		 * Not bound by the binder; initView finds both inside the state layout's content view.
		 */
		OORecyclerView mRecyclerView;
		JdRefreshLayout mRefreshLayout;
		private CommonAdapter<FastReplayBeen> mAdapter = new CommonAdapter<FastReplayBeen>(new ArrayList<FastReplayBeen>(),
				R.layout.item_fast_reply) {
			@Override
			public void convert(CommonHolder holder, final FastReplayBeen item, int position) {
				holder.setText(R.id.title, item.content);
				holder.setOnClickListener(R.id.title, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("content", item.content);
						// The result has to be set before finish so the caller receives the chosen
						// text.
						setResult(RESULT_OK, intent);
						finish();
					}
				});

				holder.getView(R.id.title).setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(getThis())
								.setTitle("温馨提示")
								.setMessage("是否删除该条快速回复？")
								.setNegativeButton("取消", null)
								.setPositiveButton("删除", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Api.getIntance().getService().deleteQuickReply(item.quick_reply_id)
												.subscribeOn(Schedulers.io())
												.observeOn(AndroidSchedulers.mainThread())
												.compose(getThis().<JsonObject>bindToLifecycle())
												.subscribe(new BaseResult() {
													@Override
													protected void onSuccess(JsonObject json) {
														App.showMsg("成功");
														// Removes the row by the captured bean rather than
														// by position, so the row the dialog was opened for
														// is removed even if the list changed meanwhile.
														mAdapter.getDataList().remove(item);
														mAdapter.notifyDataSetChanged();
													}
												});
									}
								}).show();
						// Returning true consumes the long press, so the row's click handler does
						// not also fire and finish the screen.
						return true;
					}
				});
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fast_replay);
		}

		@Override
		protected void onActivityResult (int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 10 is the request code addReply uses; only a RESULT_OK return from there triggers a
			// reload.
			if (requestCode == 10 && resultCode == RESULT_OK) {
				refresh(true);
			}
		}

		@Override
		protected void initView() {
			mRecyclerView = (OORecyclerView) mParentStateLayout.getContentView().findViewById(R.id.recycler);
			mRefreshLayout = (JdRefreshLayout) mParentStateLayout.getContentView().findViewById(R.id.refresh_layout);

			/**
			 * recyclerView
			 */
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
			mRecyclerView.addItemDecoration(new LinearDecoration(RecyclerView.VERTICAL));
			mRecyclerView.setAdapter(mAdapter);
			// All replies arrive in one response, so loading more is off. onSuccess also sets the page
			// count and current page to 1.
			mRecyclerView.setLoadingMoreEnabled(false);

			// Same pull rule as the other lists: refresh only when the list is scrolled to its
			// top.
			mRefreshLayout.setRefreshHandler(new RefreshHandler() {
				@Override
				public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
					return !ViewCompat.canScrollVertically(content, -1);
				}

				@Override
				public void onRefreshBegin(RefreshLayout frame) {
					refresh(true);
				}
			});

			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshLayout.autoRefresh();
				}
			}, 150);
		}

		/**
		 * isRefresh decides whether the refresh header is closed, and it is passed to
		 * RecyclerViewUtils with the adapter, state layout and list. Every caller here passes
		 * true.
		 */
		protected void refresh(final boolean isRefresh) {
			KLog.e("refresh");
			Api.getIntance().getService().getQuickReplyList()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.compose(getThis().<JsonObject>bindToLifecycle()) // Android请求生命周期管理
					.subscribe(new BaseResult() {
						/**
						 * network error or json error
						 */
						@Override
						public void onError(Throwable e) {
							super.onError(e);
							if (isRefresh) {
								mRefreshLayout.refreshComplete();
							}
							RecyclerViewUtils.error(isRefresh, mAdapter, mParentStateLayout, mRecyclerView);
						}

						@Override
						protected boolean onNotLoggedIn() {
							return super.onNotLoggedIn();
						}

						@Override
						protected void onSuccess(JsonObject json) {
							if (isRefresh) {
								mRefreshLayout.refreshComplete();
							}
							mAdapter.setPagecount(1);
							mAdapter.setCurpage(1);
							Gson gson = new Gson();
							// Parses the "quickReplyList" element of the response into
							// FastReplayBeen objects and hands them to RecyclerViewUtils.success.
							List<FastReplayBeen> dataList = gson.fromJson(json.get("quickReplyList"), new TypeToken<List<FastReplayBeen>>() {}.getType());
							RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mParentStateLayout, mRecyclerView);
						}
					});
		}

		@OnClick(R.id.nav_menu_text)
		public void addReply() {
			// Starts the add screen for a result with request code 10, which onActivityResult
			// checks before reloading.
			ActivityCompat.startActivityForResult(getThis(), new Intent(getBaseContext(), AddReplyActivity.class), 10, null);
		}

	}
