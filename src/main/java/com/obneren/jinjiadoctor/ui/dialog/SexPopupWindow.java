/*
 * Shows a bottom popup for choosing a sex, built on BasePopupWindow from the dialog_sex layout and
 * anchored to the activity's decor view. Male and female both go through select, which closes the
 * popup before calling onConfirm with true for male and false for female. Cancel only closes the
 * popup.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BasePopupWindow;

/**
 * 从屏幕底部弹出的性别选择（男/女/取消），选中后关闭并回调 OnSexClickListener.onConfirm。
 */
public class SexPopupWindow extends BasePopupWindow {

    private OnSexClickListener mListener;

    public SexPopupWindow(FragmentActivity activity) {
        // The decor view is passed as the anchor, with full width and wrapped height, so the popup
        // spans the screen at whatever height its layout needs.
        super(activity, R.layout.dialog_sex, activity.getWindow().getDecorView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnSexClickListener(OnSexClickListener listener) {
        this.mListener = listener;
    }

    public void show() {
        // The isShowing check keeps a repeated call from showing the popup a second time.
        if (!isShowing()) {
            showAtLocation(mAnchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 由父类构造方法调用，此时本类的字段尚未赋值，点击时才读取 mListener。
     */
    @Override
    protected void initView() {
        getViewById(R.id.sex_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(true);
            }
        });
        getViewById(R.id.sex_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false);
            }
        });
        getViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void select(boolean isMale) {
        // The popup closes before the callback. With no listener set, a choice just closes it.
        dismiss();
        if (mListener != null) {
            mListener.onConfirm(isMale);
        }
    }

    public interface OnSexClickListener {
        void onConfirm(boolean isMale);
    }
}
