/*
 * Shows a list of medicine orders in a RecyclerView and picks one of four row layouts from each
 * order's status text. Each layout's buttons cancel, confirm receipt, hide, reorder or pay through
 * Api's service. Every request runs on the io scheduler, delivers its result on the main thread
 * and is bound to the host fragment's lifecycle; a successful cancel, confirm or hide drops the
 * order from dataList and redraws the list. Payment goes through OrderDialog to a balance route
 * with a pay-password check, an Alipay route via PayTask, or a WeChat route via PayReq, and
 * balance or Alipay success is posted as a PayEvent on EventBus. dataList is the caller's own list
 * object, and the static success and error helpers edit it and set the paging footer from curpage
 * and pagecount, which only the setters change.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.OrderBeen;
import com.obneren.jinjiadoctor.data.event.PayEvent;
import com.obneren.jinjiadoctor.ui.dialog.OrderDialog;
import com.obneren.jinjiadoctor.ui.dialog.PayPasswordDialog;
import com.obneren.jinjiadoctor.ui.user.PayPasswordActivty;
import com.obneren.jinjiadoctor.util.KLog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.List;

import me.oo.alipay.PayResult;
import me.oo.magicstatelayout.StateLayout;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OORecyclerView;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderAdapter extends RecyclerView.Adapter<CommonHolder> {
    /**
     * The list shown by the adapter: the same object the constructor received and getDataList
     * returns, so the static helpers change the rows in place.
     */
    private List<OrderBeen> dataList;
    /**
     * Host fragment; it supplies the Activity for dialogs and PayTask, the child FragmentManager
     * for OrderDialog and PayPasswordDialog, startActivity, and bindToLifecycle for every request.
     */
    private BaseFragment mContext;
    /**
     * Last loaded page, set only through setCurpage; it starts at 0, so nextIndex(false) first
     * returns "1".
     */
    private int curpage;
    /**
     * Page cap that nextIndex and the footer checks compare with curpage; it defaults to 10.
     */
    private int pagecount = 10;

    public OrderAdapter(BaseFragment mContext, List<OrderBeen> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 1, 2 and 3 get their own layouts, and any other
        // value, including the base 0, gets the fourth layout, whose delete and buy ids fourth()
        // expects.
        int layoutId;
        if (viewType == 1) {
            layoutId = R.layout.item_order_first;
        } else if (viewType == 2) {
            layoutId = R.layout.item_order_second;
        } else if (viewType == 3) {
            layoutId = R.layout.item_order_third;
        } else {
            layoutId = R.layout.item_order_fourth;
        }
        return CommonHolder.get(parent.getContext(), parent, layoutId);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        OrderBeen item = dataList.get(position);
        holder.setText(R.id.order_sn, "订单号：" + item.order_sn);
        holder.setText(R.id.title, item.title);
        holder.setText(R.id.status, item.status);
        // Recycled holders keep their earlier visibility, so both branches set it: "0" hides the
        // count, and any other value is shown with the "帖" suffix, so "3" becomes "3帖".
        if (TextUtils.equals("0", item.material_num)) {
            holder.setVisibility(R.id.num, View.GONE);
        } else {
            holder.setVisibility(R.id.num, View.VISIBLE);
            holder.setText(R.id.num, item.material_num + "帖");
        }
        holder.setText(R.id.time, item.created_time);
        holder.setText(R.id.total_price, "¥ " + item.total_price);
        // The view type is recomputed from the same item, so the listeners attached here match the
        // layout chosen in onCreateViewHolder.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            first(holder, item);
        } else if (viewType == 2) {
            second(holder, item);
        } else if (viewType == 3) {
            third(holder, item);
        } else {
            fourth(holder, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is on exact status text: "未付款" gives 1, "已付款" or "已发货" gives 2, and "已完成" gives
        // 3.
        OrderBeen orderBeen = dataList.get(position);
        if (TextUtils.equals("未付款", orderBeen.status)) {
            return 1;
        } else if (TextUtils.equals("已付款", orderBeen.status) || TextUtils.equals("已发货", orderBeen.status)) {
            return 2;
        } else if (TextUtils.equals("已完成", orderBeen.status)) {
            return 3;
        }
        // The base adapter returns 0 here, so every other status, "待收货" included, is bound by
        // fourth().
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Rows for unpaid orders: cancel needs confirmation before cancellMedicineOrder runs, pay
     * opens OrderDialog, and tapping the row opens OrderInfoFirstActivity with order_sn.
     */
    private void first(CommonHolder holder, final OrderBeen item) {
        holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OrderAdapter.this.mContext.getActivity())
                        .setMessage("是否要取消订单?")
                        .setNegativeButton("不取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request fires only from the dialog's positive button; "不取消"
                                // has a null listener and just closes the dialog.
                                Api.getIntance().getService()
                                        .cancellMedicineOrder(item.order_sn)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(mContext.<JsonObject>bindToLifecycle())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject json) {
                                                // Removal goes through List.remove(Object) with the
                                                // item captured at bind time, not by position, and
                                                // notifyDataSetChanged then rebinds every row.
                                                dataList.remove(item);
                                                notifyDataSetChanged();
                                            }
                                        });
                            }
                        })
                        .show();
            }
        });
        holder.setOnClickListener(R.id.pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDialog orderDialog = OrderDialog.newInstance();
                // The listener handles only "balance", "wxpay" and "alipay"; any other type string
                // does nothing.
                orderDialog.setListener(new OrderDialog.OrderListener() {
                    @Override
                    public void orderType(String type) {
                        if (TextUtils.equals("balance", type)) {//余额支付
                            payBalance(item.order_sn, item.total_price);
                        } else if (TextUtils.equals("wxpay", type)) {//微信支付
                            payWx(item.order_sn, item.total_price);
                        } else if (TextUtils.equals("alipay", type)) {//支付宝
                            payAli(item.order_sn, item.total_price);
                        }
                    }
                });
                orderDialog.show(OrderAdapter.this.mContext.getChildFragmentManager(), "order");
            }
        });
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), OrderInfoFirstActivity.class)
                        .putExtra("order_sn", item.order_sn));
            }
        });
    }

    /**
     * Rows for paid or shipped orders; the confirm-receipt button is shown only when the status is
     * not "已付款".
     */
    private void second(CommonHolder holder, final OrderBeen item) {
        if (TextUtils.equals(item.status, "已付款")) {  //已付款 不可以点确认收货
            // Both visibility branches are needed because a recycled holder may still hold the
            // other state.
            holder.setVisibility(R.id.sure, View.GONE);
        } else {
            holder.setVisibility(R.id.sure, View.VISIBLE);
        }
        holder.setOnClickListener(R.id.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OrderAdapter.this.mContext.getActivity())
                        .setMessage("是否确认收货?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On success confirmMedicineOrder drops the row from this list,
                                // the same way cancel does.
                                Api.getIntance().getService()
                                        .confirmMedicineOrder(item.order_sn)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(mContext.<JsonObject>bindToLifecycle())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject json) {
                                                dataList.remove(item);
                                                notifyDataSetChanged();
                                            }
                                        });
                            }
                        }).show();
            }
        });
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), OrderInfoSecondActivity.class)
                        .putExtra("order_sn", item.order_sn));
            }
        });
    }

    /**
     * Completed orders: delete calls hideMedicineOrder and drops the row on success, buy asks
     * before reordering, and the row opens OrderInfoThirdActivity.
     */
    private void third(CommonHolder holder, final OrderBeen item) {
        holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OrderAdapter.this.mContext.getActivity())
                        .setMessage("是否删除该订单?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Api.getIntance().getService()
                                        .hideMedicineOrder(item.order_sn)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(mContext.<JsonObject>bindToLifecycle())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject json) {
                                                dataList.remove(item);
                                                notifyDataSetChanged();
                                            }
                                        });
                            }
                        }).show();
            }
        });
        holder.setOnClickListener(R.id.buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OrderAdapter.this.mContext.getActivity())
                        .setMessage("是否再次购买?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("购买", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reorder only opens ReBuyMedicineActivity with order_sn, after
                                // this extra confirmation; no request is made here.
                                OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), ReBuyMedicineActivity.class)
                                        .putExtra("order_sn", item.order_sn));
                            }
                        }).show();
            }
        });
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), OrderInfoThirdActivity.class)
                        .putExtra("order_sn", item.order_sn));
            }
        });
    }

    /**
     * Fallback rows for any other status: delete works as in third(), but buy opens
     * ReBuyMedicineActivity without asking first.
     */
    private void fourth(CommonHolder holder, final OrderBeen item) {
        holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OrderAdapter.this.mContext.getActivity())
                        .setMessage("是否删除该订单?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Api.getIntance().getService()
                                        .hideMedicineOrder(item.order_sn)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(mContext.<JsonObject>bindToLifecycle())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject json) {
                                                dataList.remove(item);
                                                notifyDataSetChanged();
                                            }
                                        });
                            }
                        }).show();
            }
        });
        holder.setOnClickListener(R.id.buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), ReBuyMedicineActivity.class)
                        .putExtra("order_sn", item.order_sn));
            }
        });
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is chosen again from the status text: "未付款" opens the first,
                // "待收货" the second, and anything else the third.
                if (TextUtils.equals(item.status, "未付款")) {
                    OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), OrderInfoFirstActivity.class)
                            .putExtra("order_sn", item.order_sn));
                } else if (TextUtils.equals(item.status, "待收货")) {
                    OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), OrderInfoSecondActivity.class)
                            .putExtra("order_sn", item.order_sn));
                } else {
                    OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), OrderInfoThirdActivity.class)
                            .putExtra("order_sn", item.order_sn));
                }
            }
        });
    }

    //余额支付
    private void payBalance(final String order_sn, final String total_price) {
        // Three requests run in order, each started from the previous one's onSuccess:
        // judgePayPassword, then verPayPassword with the amount and the typed password, then
        // medicineOrderPayment.
        Api.getIntance().getService()
                .judgePayPassword()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mContext.<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject json) {
                        if (json.get("status").getAsInt() == 0) {//没设置密码
                            // On this path only a prompt is shown and no payment request is made;
                            // its one button opens PayPasswordActivty.
                            new AlertDialog.Builder(OrderAdapter.this.mContext.getActivity())
                                    .setMessage("您还尚未设置支付密码，是否立即设置?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            OrderAdapter.this.mContext.startActivity(new Intent(OrderAdapter.this.mContext.getContext(), PayPasswordActivty.class));
                                        }
                                    }).show();
                        } else {
                            // Final so the innermost subscriber can close this dialog once the
                            // payment request ends.
                            final PayPasswordDialog passwordDialog = new PayPasswordDialog();
                            passwordDialog.setListener(new PayPasswordDialog.PayPasswordSuccessListener() {
                                @Override
                                public void success(final String content) {
                                    Api.getIntance().getService()
                                            .verPayPassword(total_price, content)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(mContext.<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject json) {
                                                    // The payment map carries the same password that
                                                    // verPayPassword accepted, with order_sn and the
                                                    // "balance" method.
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put("order_sn", order_sn);
                                                    map.put("payment", "balance");
                                                    map.put("payPassword", content);
                                                    Api.getIntance().getService()
                                                            .medicineOrderPayment(map)
                                                            .subscribeOn(Schedulers.io())
                                                            .compose(mContext.<JsonObject>bindToLifecycle())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new BaseResult() {
                                                                // The password dialog is closed whether the payment
                                                                // fails or returns; dismissAllowingStateLoss does
                                                                // not throw if the fragment state was already saved.
                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    super.onError(e);
                                                                    passwordDialog.dismissAllowingStateLoss();
                                                                }

                                                                @Override
                                                                public void onNext(JsonObject jsonObject) {
                                                                    // The dialog is dismissed before BaseResult's own
                                                                    // onNext handles the reply.
                                                                    passwordDialog.dismissAllowingStateLoss();
                                                                    super.onNext(jsonObject);
                                                                }

                                                                @Override
                                                                protected void onSuccess(JsonObject json) {
                                                                    // Success is only broadcast; the adapter neither
                                                                    // removes nor refreshes the paid order itself.
                                                                    EventBus.getDefault().post(new PayEvent("支付成功", true));
                                                                }
                                                            });
                                                }
                                            });
                                }
                            });
                            passwordDialog.show(OrderAdapter.this.mContext.getChildFragmentManager(), "PayPasswordDialog");
                        }
                    }
                });
    }

    //阿里支付
    private void payAli(String order_sn, String total_price) {
        // Asks the server for the "alipay" payment string for this order.
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("order_sn", order_sn);
        mMap.put("payment", "alipay");
        // The second observeOn(Schedulers.io()) runs the map, and with it the PayTask call, off
        // the main thread; only the final result comes back to the main thread.
        Api.getIntance().getService()
                .medicineOrderPayment(mMap)
                .subscribeOn(Schedulers.io())
                .compose(mContext.<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        KLog.e(jsonObject);//200,info 成功，info是呼起支付的串
                        JsonObject object;
                        // On code 200 the reply is swapped for a new object holding code "200" and
                        // the SDK's result string under "info", which onSuccess parses with PayResult.
                        // Any other reply passes through unchanged.
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            object = new JsonObject();
                            object.addProperty("code", "200");
                            // PayTask runs on the Activity with the server's info string, and its
                            // returned result string becomes the new info.
                            object.addProperty("info", new PayTask(mContext.getActivity()).pay(jsonObject.get("info").getAsString(), true));
                        } else {
                            object = jsonObject;
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject json) {
                        // PayResult parses the SDK result string; status "9000" or "8000" posts
                        // the success event, and any other status shows the memo text.
                        PayResult result = new PayResult(json.get("info").getAsString());
                        if (TextUtils.equals(result.getResultStatus(), "9000") || TextUtils.equals(result.getResultStatus(), "8000")) {
                            //成功
                            EventBus.getDefault().post(new PayEvent("支付成功", true));
                        } else {
                            App.showMsg(result.getMemo());
                        }
                    }
                });
    }

    //微信支付
    private void payWx(String order_sn, String total_price) {
        // Asks the server for the "wxpay" signing fields for this order.
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("order_sn", order_sn);
        mMap.put("payment", "wxpay");
        Api.getIntance().getService()
                .medicineOrderPayment(mMap)
                .subscribeOn(Schedulers.io())
                .compose(mContext.<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        // On a 200 reply the seven fields are copied into a PayReq; if one is
                        // missing, Gson's get returns null, getAsString throws, and the stream
                        // ends in an error.
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            PayReq req = new PayReq();
                            req.appId = jsonObject.get("appid").getAsString();
                            req.partnerId = jsonObject.get("partnerid").getAsString();
                            req.prepayId = jsonObject.get("prepayid").getAsString();
                            req.nonceStr = jsonObject.get("noncestr").getAsString();
                            req.timeStamp = jsonObject.get("timestamp").getAsString();
                            req.sign = jsonObject.get("sign").getAsString();
                            req.packageValue = jsonObject.get("package").getAsString();
                            // The reply is replaced by an object that holds only code and info, so
                            // the server fields go no further than the map.
                            jsonObject = new JsonObject();
                            jsonObject.addProperty("code", "200");
                            // sendReq only reports whether the request was handed to WeChat.
                            // "info" carries that boolean, so onSuccess can report a send failure, but
                            // no success event is posted here.
                            boolean isSend=App.getApp().getIWXAPI().sendReq(req);
                            jsonObject.addProperty("info",isSend);
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Only a failed hand-off is reported here; this adapter does not handle
                        // the outcome of the WeChat payment itself.
                        if (!json.get("info").getAsBoolean()) {
                            App.showMsg("支付失败!");
                        }
                    }
                });
    }

    /**
     * Returns the next page number as a string: a refresh always gives "1", and a load-more gives
     * curpage + 1 capped at pagecount + 1. With pagecount 10, curpage 3 gives "4", while curpage
     * 10 and curpage 15 both give "11".
     */
    public String nextIndex(boolean isRefresh) {
        if (isRefresh) {
            return "1";
        } else {
            if (curpage > pagecount) {
                return String.valueOf(pagecount + 1);
            } else {
                return String.valueOf(curpage + 1);
            }
        }
    }

    //error
    public static void error(boolean isRefresh, OrderAdapter mAdapter, StateLayout mStateLayout, OORecyclerView mRecyclerView) {
        // After a failed request, a refresh or any load while the list is still empty switches
        // StateLayout to view 1. A failed load-more keeps the rows and sets the footer to EMPTY
        // once curpage reaches pagecount (10 of 10), or to LOADING below it (4 of 10).
        try {
            if (isRefresh || mAdapter.getDataList().isEmpty()) {
                mStateLayout.switchWithAnimation(1);
            } else {
                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
            }
        } catch (Exception e) {
            // Any exception, such as one from a null argument, is printed and swallowed, so the
            // caller's flow goes on.
            e.printStackTrace();
        }
    }

    /**
     * Applies a page result. null means the request failed and an empty list means no rows; the
     * refresh branch controls the StateLayout, and the load-more branch only the footer.
     */
    public static void success(boolean isRefresh, List<OrderBeen> dataList, OrderAdapter mAdapter, StateLayout mStateLayout, OORecyclerView mRecyclerView) {
        try {
            if (isRefresh) {//刷新
                if (null == dataList) {//接口请求失败
                    mStateLayout.switchWithAnimation(1);
                } else if (dataList.isEmpty()) {//无数据
                    // An empty refresh clears the old rows before view 2 is shown, so earlier
                    // orders do not stay behind the empty state.
                    List<OrderBeen> list = mAdapter.getDataList();
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                    mStateLayout.switchWithAnimation(2);
                } else {
                    mStateLayout.switchWithAnimation(0);
                    // The list is refilled in place rather than swapped, because the adapter keeps
                    // reading the same List object.
                    List<OrderBeen> list = mAdapter.getDataList();
                    list.clear();
                    list.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                    // A refresh that reaches the page cap hides the footer (DISMISS), while the
                    // load-more branch uses EMPTY for the same case.
                    mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                }
            } else {
                // In load-more, a failed request or an empty page only changes the footer, and the
                // rows already shown stay.
                if (null == dataList) {
                    mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_ERROR);
                } else if (dataList.isEmpty()) {
                    mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                } else {
                    // New rows go after the existing ones; curpage is not advanced here, so the
                    // caller must call setCurpage for nextIndex and the footer checks to move on.
                    List<OrderBeen> list = mAdapter.getDataList();
                    list.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurpage() {
        return curpage;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    /**
     * Returns the live list; changes made through it must be followed by a notify call, as success
     * does.
     */
    public List<OrderBeen> getDataList() {
        return dataList;
    }
}
