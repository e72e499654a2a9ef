/*
 * Shows a paged list of system messages with pull-to-refresh, load-more and a multi-select mode
 * for deleting. Pull-to-refresh, load-more and the error-view retry all go through
 * refresh(boolean), which asks for the page chosen by mAdapter.nextIndex and passes the parsed
 * rows to RecyclerViewUtils. A long press on a row turns on select mode, and the adapter's
 * listener then shows the nav menu text. Tapping that text runs deleteMessage, which sends the
 * selected ids and removes those rows locally. Both back paths leave select mode before they leave
 * the screen.
 */
package com.obneren.jinjiadoctor.ui.main.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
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
import com.obneren.jinjiadoctor.data.SystemMessageBeen;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.util.CollectionUtils;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.StateLayout;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.MultiSelectAdapter;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.OnSelectModeChangeListener;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SystemMessageActivity extends BaseActivity {

	@Bind(R.id.content_container)
	StateLayout        mStateLayout;
	/**
	 * Not bound by ButterKnife: initView looks these two up inside the state layout's content
	 * view, so they stay null until then.
	 */
	JdRefreshLayout    mRefreshLayout;
	OORecyclerView     mRecyclerView;
	/**
	 * Holds the rows, the selection and the paging state that refresh stores and reads back
	 * through nextIndex; convert runs for each bound row.
	 */
	private MultiSelectAdapter<SystemMessageBeen> mAdapter = new MultiSelectAdapter<SystemMessageBeen>(
			new ArrayList<>(), R.layout.item_system_message) {
		@Override
		public void convert(final CommonHolder holder, final SystemMessageBeen item, final int position) {
			// The marker is visible only in select mode, and its selected state mirrors whether
			// this item is in the selection.
			holder.getView(R.id.select).setVisibility(isInSelectedMode() ? View.VISIBLE : View.GONE);
			holder.getView(R.id.select).setSelected(isSelected(item));
			holder.setText(R.id.content, item.content);
			holder.setText(R.id.created_time, item.created_time);
			// Only an is_read of exactly "1" gets the secondary colour; any other value, null
			// included, gets the title colour.
			holder.setTextColor(R.id.content,
			                    getResources().getColor(TextUtils.equals(item.is_read, "1") ? R.color.secondary_text : R.color.title_text));

			holder.setOnConvertViewClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isInSelectedMode()) {
						// The holder's current adapter position is read at click time rather than
						// the bind-time position, so a row that has moved since binding reports
						// where it is now.
						doSelect(item, holder.getAdapterPosition());
					}
				}
			});
			holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isInSelectedMode()) {
						// Enter select mode, redraw all rows so their markers show, then select
						// the pressed item. The long press is consumed so no click follows it.
						setInSelectedMode(true, true);
						notifyDataSetChanged();
						doSelect(item, holder.getAdapterPosition());
						return true;
					}
					// Returning false leaves the long press unconsumed in select mode, so the
					// touch can still end as a click.
					return false;
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
	}

	@Override
	protected void initView() {
		mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
		mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);

		mRefreshLayout.setRefreshHandler(new RefreshHandler() {
			@Override
			public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
				// Direction -1 means upward, so a pull starts a refresh only when the list is
				// already at its top.
				return !ViewCompat.canScrollVertically(content, -1);
			}

			@Override
			public void onRefreshBegin(RefreshLayout frame) {
				refresh(true);
			}
		});

		((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

		mRecyclerView.addItemDecoration(new LinearDecoration(1));

		mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
		// Change animations take no time, so rows that are updated in place redraw without a
		// cross-fade.
		mRecyclerView.getItemAnimator().setChangeDuration(0);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
			@Override
			public void loadMore() {
				// False makes refresh ask for the following page instead of starting again from
				// the first.
				refresh(false);
			}
		});

		mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 3: loading state
				mStateLayout.switchWithAnimation(3);
				refresh(true);
			}
		});

		// Starts the first load through the refresh layout, 150 ms after this point.
		mStateLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.autoRefresh();
			}
		}, 150);

		final TextView navMenuText = (TextView) findViewById(R.id.nav_menu_text);
		// The delete text is visible exactly while the adapter is in select mode.
		mAdapter.setOnSelectModeChangeListener(new OnSelectModeChangeListener() {
			@Override
			public void onChanged(boolean isSelectedMode) {
				navMenuText.setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * True reloads from the start and leaves select mode first, because the selected rows are
	 * about to be replaced. False fetches the next page.
	 */
	public void refresh(final boolean isRefresh) {
		if (isRefresh) {
			mAdapter.setInSelectedMode(false, true);
		}
		Api.getIntance()
		   .getService()
		   .getMessages(mAdapter.nextIndex(isRefresh), "50")
		   .subscribeOn(Schedulers.io())
		   .observeOn(AndroidSchedulers.mainThread())
		   .compose(getThis().<JsonObject>bindToLifecycle())
		   .subscribe(new BaseResult() {
			   @Override
			   protected void onSuccess(JsonObject o) {
				   // pagecount and curpage are stored in the adapter so that the next nextIndex
				   // call can work out which page comes after this one.
				   mAdapter.setPagecount(o.get("pagecount").getAsInt());
				   mAdapter.setCurpage(o.get("curpage").getAsInt());
				   Gson mGson = new Gson();
				   List<SystemMessageBeen> dataList = mGson.fromJson(o.get("messageList"), new TypeToken<List<SystemMessageBeen>>() {}.getType());

				   // Passes the refresh flag, the parsed rows and the views to RecyclerViewUtils,
				   // which gets the same views on error.
				   RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
			   }

			   @Override
			   public void onError(Throwable e) {
				   super.onError(e);
				   if (isRefresh) {
					   mRefreshLayout.refreshComplete();
				   }

				   RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
			   }

			   @Override
			   public void onNext(JsonObject o) {
				   // The refresh header is closed here, before BaseResult handles the body, and
				   // again in onError. This happens only for a pull-to-refresh, because load-more
				   // never opens the header.
				   if (isRefresh) {
					   mRefreshLayout.refreshComplete();
				   }
				   super.onNext(o);
			   }
		   });
	}

	@OnClick(R.id.nav_menu_text)
	public void deleteMessage() {
		// With nothing selected, only a hint is shown and no request is sent.
		if (mAdapter.getSelectedItems().isEmpty()) {
			App.showMsg("请选择要删除的消息");
			return;
		}

		final String ids = CollectionUtils.join(mAdapter.getSelectedItems(), ",");
		final LoadingDialog dialog = new LoadingDialog();
		dialog.show(getSupportFragmentManager(), "LoadingDialog");
		Api.getIntance()
		   .getService()
		   .deleteMessage(ids)
		   .subscribeOn(Schedulers.io())
		   .observeOn(AndroidSchedulers.mainThread())
		   .compose(getThis().<JsonObject>bindToLifecycle())
		   .subscribe(new BaseResult() {
			   @Override
			   protected void onSuccess(JsonObject o) {
				   // Drops the deleted rows from the local list without reloading, then leaves
				   // select mode.
				   mAdapter.getDataList().removeAll(mAdapter.getSelectedItems());
				   mAdapter.setInSelectedMode(false, true);
			   }

			   @Override
			   public void onError(Throwable e) {
				   // The loading dialog is closed in both onError and onNext, so it goes away
				   // whether the request fails or returns.
				   dialog.dismiss();
				   super.onError(e);
			   }

			   @Override
			   public void onNext(JsonObject o) {
				   dialog.dismiss();
				   super.onNext(o);
			   }
		   });
	}

	@Override
	public void onBackPressed() {
		// The first back press only leaves select mode; a second one leaves the screen.
		if (mAdapter.isInSelectedMode()) {
			mAdapter.setInSelectedMode(false, true);
		} else {
			super.onBackPressed();
		}
	}

	@Nullable
	@Override
	public void back() {
		if (mAdapter.isInSelectedMode()) {
			mAdapter.setInSelectedMode(false, true);
		} else {
			super.back();
		}
	}
}
