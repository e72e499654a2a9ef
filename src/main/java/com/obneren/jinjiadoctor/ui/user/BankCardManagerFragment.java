/*
 * Lists the user's bound bank cards; a card can be chosen, unbound, or set as the default.
 * `initView` finds the refresh layout and list inside the state layout and triggers the first load
 * through the refresh layout. `refresh` fetches all cards in one request and hands them to the
 * adapter. The adapter's row handlers edit its backing list in place after each server call.
 * `menu` opens the add-card screen with request code 10, and a RESULT_OK reply reloads the list;
 * an empty full load opens that screen on its own.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.C;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.BankCardBeen;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

public class BankCardManagerFragment extends BaseActivity {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.BankCardManagerFragment";
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;

    /**
     * These two are not bound by annotation: initView finds them inside the state layout's content
     * view, so they are null until initView has run.
     */
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;

    private CommonAdapter<BankCardBeen> mAdapter = new CommonAdapter<BankCardBeen>(new ArrayList<>(), R.layout.item_bank_card_manager) {
        @Override
        public void convert(CommonHolder holder, final BankCardBeen item, int position) {
            // bank_id is parsed as a 1-based index into the color, name and icon tables: for
            // example, bank_id "3" reads element 2 of each table. An id that does not parse as an
            // integer, or that falls outside the tables, throws while the row is being drawn.
            holder.getView(R.id.item_parent).setBackgroundColor(C.BANK_COLORS[Integer.parseInt(item.bank_id) - 1]);
            holder.setText(R.id.bank_card_name, C.BANK_NAMES[Integer.parseInt(item.bank_id) - 1]);
            holder.setText(R.id.bank_card_type, "储蓄卡");
            holder.setImageResource(R.id.bank_card_icon, C.BANK_ICONS[Integer.parseInt(item.bank_id) - 1]);
            // Only the last four characters of the number are shown; for example,
            // "1234567890123456" becomes "**** **** **** 3456". A number shorter than four
            // characters makes substring throw.
            holder.setText(R.id.bank_card_number, String.format(Locale.CHINA, "**** **** **** %s", item.number.substring(item.number.length() - 4)));
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a row returns the whole card under the key "data" with RESULT_OK and
                    // closes, so a caller that started this screen for a result receives the
                    // chosen card.
                    Intent intent = new Intent();
                    intent.putExtra("data", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The delete request is sent only from the positive button; the negative
                    // button has no listener, so it just closes the dialog.
                    new AlertDialog.Builder(getThis())
                            .setMessage("需要解绑该银行卡吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Api.getIntance().getService().deleteBankcard(item.bankcard_id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject o) {
                                                    // mDatas is the adapter's backing list, so removing
                                                    // this same card object and redrawing drops the row
                                                    // without fetching the list again.
                                                    mDatas.remove(item);
                                                    notifyDataSetChanged();
                                                }
                                            });

                                }
                            })
                            .show();
                    // Returning true consumes the long press, so no tap follows.
                    return true;
                }
            });
            // The default card's tag is shown as selected and has its click listener removed, so
            // tapping it does nothing; every other card's tag asks first and then makes that card
            // the default.
            View tag = holder.getView(R.id.tag);
            if (TextUtils.equals(item.is_default, "1")) {
                tag.setSelected(true);
                tag.setOnClickListener(null);
            } else {
                tag.setSelected(false);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDialog dialog = RemindDialog.newInstance("温馨提示",
                                "需要设置为默认银行卡吗？", "取消", "确定");
                        dialog.setListener(new RemindDialog.RemindingListener() {
                            @Override
                            public void onSubmit() {
                                Api.getIntance().getService().setDefaultBankcard(item.bankcard_id)
                                        .compose(BankCardManagerFragment.this.getThis().<JsonObject>bindToLifecycle())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject o) {
                                                App.showMsg("设置成功");
                                                // The list is updated locally to match the server:
                                                // every flag is cleared, this card is marked, and it
                                                // is moved to the top. For example, [A default, B,
                                                // C] becomes [C default, A, B] after C is chosen.
                                                for (BankCardBeen shippingBeen : mDatas) {
                                                    shippingBeen.is_default = "0";
                                                }
                                                item.is_default = "1";
                                                mDatas.remove(item);
                                                mDatas.add(0, item);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "RemindDialog");
                    }
                });
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout has to provide nav_title, nav_menu_icon and content_container, whose content
        // view must hold the refresh_layout and recycler that initView looks up.
        setContentView(R.layout.fragment_shipping_address_manager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the one used in menu, and the add screen returns RESULT_OK only
        // after the server accepts the new card.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            App.showMsg("添加成功");
            refresh(true);
        }
    }

    @Override
    protected void initView() {
        mTitle.setText("我的银行卡");

        // mStateLayout is dereferenced here even though it is @Nullable, so this screen needs a
        // layout that contains content_container.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);

        /*刷新*/
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up (direction
                // -1), that is, when it is already at the top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });
        mRecyclerView.addItemDecoration(new LinearDecoration(Color.WHITE, UIUtils.dp2px(getBaseContext(), 8),  OrientationHelper.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        // The server returns every card in one response, so loading more is switched off, and
        // onSuccess resets the page counters to 1.
        mRecyclerView.setLoadingMoreEnabled(false); //取消上划刷新更多

        /*错误、空白*/
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        // Tapping the error view retries the load as a full refresh.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        // The first load goes through the refresh layout, 150 ms after initView, rather than
        // calling refresh directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);

    }

    /**
     * Every call in this screen passes true, which means a full reload. On that path both onNext
     * and onError close the refresh header, and RecyclerViewUtils then updates the adapter and the
     * state layout.
     */
    public void refresh(final boolean isRefresh) {
        Api.getIntance().getService().getBankcardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The header is closed on the error path as well; otherwise a failed load
                        // would leave the refresh indicator showing.
                        if (isRefresh) mRefreshLayout.refreshComplete();
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        super.onNext(o);
                        if (isRefresh) mRefreshLayout.refreshComplete();
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mAdapter.setPagecount(1);
                        mAdapter.setCurpage(1);
                        Gson gson = new Gson();
                        // If the response has no bankcardList key, the element is null and Gson
                        // returns null, which the check below treats the same as an empty list.
                        List<BankCardBeen> dataList = gson.fromJson(o.get("bankcardList"), new TypeToken<List<BankCardBeen>>() {
                        }.getType());
                        if (isRefresh) {
                            // With no cards on a full load, the add-card screen opens after one
                            // second; this also happens on a manual pull-to-refresh while the list
                            // is still empty.
                            if (dataList == null || dataList.isEmpty()) {
                                // no card yet: open the add-card screen
                                mStateLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        menu();
                                    }
                                }, 1000);
                            }
                        }
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);

                    }
                });
    }

    @OnClick(R.id.nav_menu_icon)
    public void menu() {
        // The result of the add screen comes back to onActivityResult under request code 10.
        startActivityForResult(new Intent(getBaseContext(), BankCardAddFragment.class), 10);
    }
}
