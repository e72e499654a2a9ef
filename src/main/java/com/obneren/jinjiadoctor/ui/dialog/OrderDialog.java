/*
 * Shows a full-width payment-method sheet pinned to the bottom of the screen. Each of the three
 * payment rows carries one of the public constants through a PayClick instance. Tapping a row
 * dismisses the sheet, then reports that constant to OrderListener.orderType; cancel only
 * dismisses. The window is styled in onCreateDialog and resized and positioned in onStart, after
 * the dialog has been shown.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;

/**
 * 底部弹出的支付方式选择。选中后关闭并把 "balance"（余额）、"wxpay"（微信）或 "alipay"（支付宝）
 * 交给 OrderListener。
 */
public class OrderDialog extends BaseDialogFragment {

    /**
     * These strings are the only values orderType receives, so callers should compare against
     * these constants rather than literals.
     */
    public static final String BALANCE = "balance";
    public static final String WXPAY = "wxpay";
    public static final String ALIPAY = "alipay";

    private OrderListener mListener;

    public static OrderDialog newInstance() {
        return new OrderDialog();
    }

    public void setListener(OrderListener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_order, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Window features must be requested before content is set. The fragment's view is only
        // placed into the dialog after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, so sizing is skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 全宽，贴在屏幕底部
            dialog.getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gravity is set by reading the window attributes, changing them, and writing them
            // back, after setLayout has fixed the width.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void initView() {
        View view = getView();
        // Each row gets its own PayClick holding the matching constant, so one listener class
        // serves all three rows.
        view.findViewById(R.id.pay_balance).setOnClickListener(new PayClick(BALANCE));
        view.findViewById(R.id.pay_wx).setOnClickListener(new PayClick(WXPAY));
        view.findViewById(R.id.pay_ali).setOnClickListener(new PayClick(ALIPAY));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Click handler bound to one payment type. It is an inner class so it can read mListener at
     * click time.
     */
    private class PayClick implements View.OnClickListener {
        private final String type;

        PayClick(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // 先关闭，调用方随后可能弹出支付密码框
            dismissAllowingStateLoss();
            // With no listener set, a tap only closes the sheet.
            if (mListener != null) {
                mListener.orderType(type);
            }
        }
    }

    public interface OrderListener {
        void orderType(String type);
    }
}
