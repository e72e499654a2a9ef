/*
 * Shows the visit addresses fetched from the server in a pull-to-refresh list wrapped by a state
 * layout, and lets the user pick, edit, delete or mark one as the default. initView finds the
 * refresh layout and recycler inside the state layout's content view, attaches the adapter and
 * schedules an automatic refresh, which calls refresh to load the list. Each row action asks for
 * confirmation in a dialog, then calls the API and patches the adapter's data in place on success.
 * The add and edit screens are started for a result with request codes 10 and 11, and a RESULT_OK
 * return reloads the list. Tapping a row hands its id, area and address back to the caller and
 * finishes.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.obneren.jinjiadoctor.data.AddressManagerBeen;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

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

public class VisitAddressManagerActivity extends BaseActivity {

	public static final String TAG = "com.obneren.jinjiadoctor.ui.user.AddressManagerFragment";

	/**
	 * Not bound by annotation: initView looks it up in the state layout's content view, so it is
	 * null until initView runs.
	 */
	JdRefreshLayout     mRefreshLayout;
	@Bind(R.id.nav_title)
	TextView            mTitle;
	@Nullable
	@Bind(R.id.content_container)
	SimpleStateLayout   mStateLayout;
	/**
	 * Found in initView the same way as mRefreshLayout.
	 */
	OORecyclerView mRecyclerView;

	/**
	 * Starts with an empty list that refresh fills through RecyclerViewUtils.success. The row
	 * callbacks below change its mDatas directly instead of reloading.
	 */
	private CommonAdapter<AddressManagerBeen> mAdapter = new CommonAdapter<AddressManagerBeen>(new ArrayList<>(), R.layout.item_visit_address_manager) {

		@Override
		public void convert(CommonHolder holder, final AddressManagerBeen item, int position) {
			holder.setText(R.id.area, item.area);
			holder.setText(R.id.address, item.address);
			// The marker is selected only when is_default is exactly "1"; TextUtils.equals returns
			// false for null, so a missing value shows as not default.
			holder.getView(R.id.default_set).setSelected(TextUtils.equals(item.is_default, "1"));
			holder.setOnClickListener(R.id.default_set, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RemindDialog dialog = RemindDialog.newInstance("温馨提示", "设置该地址为默认吗？", "取消", "确定");
					dialog.setListener(new RemindDialog.RemindingListener() {
						@Override
						public void onSubmit() {
							Api.getIntance().getService().setVisitAddressDefault(item.address_id)
									.compose(VisitAddressManagerActivity.this.getThis().<JsonObject>bindToLifecycle())
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new BaseResult() {
										@Override
										protected void onSuccess(JsonObject o) {
											// Every row's flag is cleared before this one is set,
											// so after success at most one row shows as default
											// without refetching the list.
											for (AddressManagerBeen addressManagerBeen : mDatas) {
												addressManagerBeen.is_default = "0";
											}
											item.is_default = "1";
											notifyDataSetChanged();
										}
									});
						}
					});
					dialog.show(getSupportFragmentManager(), "RemindDialog");
				}
			});

			holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RemindDialog dialog = RemindDialog.newInstance("温馨提示", "需要删除该地址吗？", "取消", "确定");
					dialog.setListener(new RemindDialog.RemindingListener() {
						@Override
						public void onSubmit() {
							Api.getIntance().getService().deleteVisitAddress(item.address_id)
									.compose(VisitAddressManagerActivity.this.getThis().<JsonObject>bindToLifecycle())
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new BaseResult() {
										@Override
										protected void onSuccess(JsonObject o) {
											// The item is removed from the local list, so the row
											// disappears at once without a reload.
											mDatas.remove(item);
											notifyDataSetChanged();
										}
									});
						}
					});
					dialog.show(getSupportFragmentManager(), "RemindDialog");
				}
			});
			holder.setOnClickListener(R.id.reset, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the row's current values to the edit screen. Request code 11 makes
					// onActivityResult show the "modified" message and reload.
					Intent intent = new Intent(getBaseContext(), VisitAddressEditFragment.class);
					intent.putExtra("address_id", item.address_id);
					intent.putExtra("area", item.area);
					intent.putExtra("address", item.address);
					startActivityForResult(intent, 11);
				}
			});

			// Tapping the row itself returns this address to the activity that opened this screen,
			// as RESULT_OK with the same three extras, and closes it.
			holder.setOnConvertViewClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("address_id", item.address_id);
					intent.putExtra("area", item.area);
					intent.putExtra("address", item.address);
					VisitAddressManagerActivity.this.setResult(Activity.RESULT_OK, intent);
					VisitAddressManagerActivity.this.finish();
				}
			});
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_shipping_address_manager);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, and request codes other than 10 and 11, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10) {
				App.showMsg("添加成功");
				refresh(true);
			} else if (requestCode == 11) {
				App.showMsg("修改成功");
				refresh(true);
			}
		}
	}

	@Override
	protected void initView() {
		mTitle.setText("出诊地址");
		// mStateLayout must be non-null here, because both views are looked up through its content
		// view.
		mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
		mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
		// The server returns the whole list in one response, so load-more is off and onSuccess
		// fixes the page count and current page at 1.
		mRecyclerView.setLoadingMoreEnabled(false);
		mRefreshLayout.setRefreshHandler(new RefreshHandler() {
			@Override
			public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
				// A pull only starts a refresh when the list cannot scroll further up, which means
				// it is at its top.
				return !ViewCompat.canScrollVertically(content, -1);
			}

			@Override
			public void onRefreshBegin(RefreshLayout layout) {
				refresh(true);
			}
		});
		mRecyclerView.addItemDecoration(new LinearDecoration(0xfff5f5f5, UIUtils.dp2px(getBaseContext(), 8), LinearLayout.VERTICAL));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
		mRecyclerView.setAdapter(mAdapter);

		((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
		// Tapping the error view switches the state layout with an animation and reloads.
		mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStateLayout.switchWithAnimation(3);
				refresh(true);
			}
		});

		// Waits 150 ms, then starts the first load: autoRefresh triggers onRefreshBegin, which
		// calls refresh(true).
		mStateLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.autoRefresh();
			}
		}, 150);


	}

	/**
	 * Fetches the full address list. When isRefresh is true the pull-to-refresh spinner is stopped
	 * on both success and error, and RecyclerViewUtils decides what the state layout shows.
	 */
	public void refresh(final boolean isRefresh) {
		Api.getIntance().getService().getVisitAddressList()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(getThis().<JsonObject>bindToLifecycle())
				.subscribe(new BaseResult() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if (isRefresh)
							mRefreshLayout.refreshComplete();
						RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
					}

					@Override
					public void onNext(JsonObject jsonObject) {
						// Stops the spinner as soon as any response arrives, before BaseResult's
						// own handling of it.
						if (isRefresh)
							mRefreshLayout.refreshComplete();
						super.onNext(jsonObject);
					}

					@Override
					protected void onSuccess(JsonObject o) {
						mAdapter.setPagecount(1);
						mAdapter.setCurpage(1);
						Gson gson = new Gson();


						// Reads the "addressList" member as a list of beans; the TypeToken keeps
						// the generic element type for Gson.
						List<AddressManagerBeen> dataList = gson.fromJson(o.get("addressList"), new TypeToken<List<AddressManagerBeen>>() {
								}.getType());
						RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
					}
				});
	}

	@OnClick(R.id.nav_menu_icon)
	public void menu() {
		// Request code 10 selects the add branch in onActivityResult.
		startActivityForResult(new Intent(getBaseContext(), VisitAddressAddFragment.class), 10);
	}

}
