/*
 * Shows the user's shipping addresses in a pull-to-refresh list inside a state layout, and each
 * row can be set as default, deleted, edited or picked. Loading goes through refresh, which calls
 * the API on an IO thread, parses addressList with Gson and hands the rows to RecyclerViewUtils.
 * refresh runs on pull, on load-more, on a tap of the error view, and after an add or edit returns
 * RESULT_OK. Adding uses request code 10 and editing uses 11. Tapping a row sends that address
 * back as the data extra with RESULT_OK and closes the screen.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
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
import com.obneren.jinjiadoctor.data.AddressManagerBeen;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShippingAddressManagerActivity extends BaseActivity {
    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.AddressManagerFragment";
    /**
     * This can be null because the binder looks it up optionally, but initView dereferences it, so
     * the layout must provide content_container.
     */
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * These two are found inside the state layout's content view in initView rather than bound by
     * ButterKnife, so they stay null until initView has run.
     */
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;
    /**
     * convert fills the name, phone and address texts and attaches handlers that each capture the
     * bound item, so every action applies to the address shown rather than to a position.
     */
    private CommonAdapter<AddressManagerBeen> mAdapter = new CommonAdapter<AddressManagerBeen>(new ArrayList<>(), R.layout.item_shipping_address_manager) {
        @Override
        public void convert(final CommonHolder holder, final AddressManagerBeen item, int position) {

            holder.setText(R.id.name, item.name);
            holder.setText(R.id.phone_number, item.mobile);
            holder.setText(R.id.address, item.address);

            // The default marker is selected only when is_default is exactly "1"; any other value,
            // null included, shows it unselected.
            holder.getView(R.id.default_set).setSelected(TextUtils.equals(item.is_default, "1"));

            holder.setOnClickListener(R.id.default_set, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemindDialog dialog = RemindDialog.newInstance("温馨提示", "设置该地址为默认吗？", "取消", "确定");
                    dialog.setListener(new RemindDialog.RemindingListener() {
                        @Override
                        public void onSubmit() {
                            // The request runs on an IO thread and is observed on the main thread,
                            // and bindToLifecycle ties the subscription to this activity.
                            Api.getIntance().getService()
                                    .setBuyAddressDefault(item.address_id)
                                    .compose(getThis().<JsonObject>bindToLifecycle())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseResult() {
                                        @Override
                                        protected void onSuccess(JsonObject json) {
                                            // Every loaded address is cleared before this one is
                                            // marked, so at most one row shows as default without
                                            // a reload; e.g. rows A("1"), B("0") with B chosen
                                            // become A("0"), B("1").
                                            for (AddressManagerBeen managerBeen : mDatas) {
                                                managerBeen.is_default = "0";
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
                            Api.getIntance().getService()
                                    .deleteBuyAddress(item.address_id)
                                    .compose(getThis().<JsonObject>bindToLifecycle())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseResult() {
                                        @Override
                                        protected void onSuccess(JsonObject json) {
                                            // Removes the bound item itself rather than an index,
                                            // since positions go stale once rows are removed,
                                            // recycled or reloaded.
                                            mAdapter.getDataList().remove(item);
                                            mAdapter.notifyDataSetChanged();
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

                    // Opens the edit screen with the row's fields as extras. Its area must be a
                    // comma list of at least three parts, because the edit screen reads parts 1
                    // and 2. Request code 11 makes onActivityResult show the edit message and
                    // reload.
                    Intent intent = new Intent(getBaseContext(), ShippingAddressUpdateFragment.class);
                    intent.putExtra("address_id", item.address_id);
                    intent.putExtra("name", item.name);
                    intent.putExtra("mobile", item.mobile);
                    intent.putExtra("area", item.area);
                    intent.putExtra("address", item.address);
                    startActivityForResult(intent, 11);
                }
            });
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row hands the whole item back to the caller under data and ends
                    // this screen.
                    Intent intent = new Intent();
                    intent.putExtra("data", item);
                    setResult(RESULT_OK,intent);
                    finish();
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
        // Results other than RESULT_OK, such as a back press, leave the list as it is; 10 is the
        // add request from menu and 11 the edit request from a row.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                App.showMsg("添加成功");
                refresh(true);
            }else if (requestCode == 11) {
                App.showMsg("修改成功");
                refresh(true);
            }
        }
    }

    @Override
    protected void initView() {
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the content cannot scroll further up, that
                // is, when the list is at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        mRecyclerView.addItemDecoration(new LinearDecoration(0xFFF5F5F5, UIUtils.dp2px(getBaseContext(), 8), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Load-more calls refresh(false), so nextIndex gets false instead of the refresh flag.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch back to the loading state before retrying
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        // The first load starts 150 ms after setup through autoRefresh on the refresh layout
        // rather than through a direct refresh call.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * isRefresh goes both to mAdapter.nextIndex, which picks the index sent to the server, and to
     * RecyclerViewUtils.success or error, which update the adapter and state views. Only refresh
     * requests close the refresh header.
     */
    public void refresh(final boolean isRefresh) {
        Api.getIntance().getService()
                .getBuyAddressList(mAdapter.nextIndex(isRefresh))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    public void onNext(JsonObject json) {
                        // The header is closed before super.onNext, so it stops whatever super
                        // then does with the response.
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        super.onNext(json);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Page count and current page are both fixed at 1 for every response,
                        // whatever the server sends.
                        mAdapter.setPagecount(1);
                        mAdapter.setCurpage(1);
                        Gson gson = new Gson();
                        Type founderSetType = new TypeToken<List<AddressManagerBeen>>() {
                        }.getType();
                        // The TypeToken keeps the List<AddressManagerBeen> element type for Gson;
                        // a missing addressList key makes json.get return null, and fromJson then
                        // yields null.
                        List<AddressManagerBeen> list = gson.fromJson(json.get("addressList"), founderSetType);
                        RecyclerViewUtils.success(isRefresh, list, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }


    @OnClick(R.id.nav_menu_icon)
    public void menu() {
        // Request code 10 marks this as an add, so a RESULT_OK return shows the add message and
        // reloads.
        startActivityForResult(new Intent(getBaseContext(),ShippingAddressAddFragment.class),10);
    }
}
