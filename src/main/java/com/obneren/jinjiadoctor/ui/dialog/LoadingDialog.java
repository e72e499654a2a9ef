/*
 * An untitled loading dialog with rounded corners and a background colour taken from resources. It
 * has no views of its own to set up. A tap outside does not close it, and the back key closes it
 * only while it is still cancelable, so the caller that showed it is responsible for dismissing
 * it.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;

/**
 * 等待网络请求时显示的加载框。调用方在请求结束时关闭它；setCancelable(false) 时返回键也关不掉。
 */
public class LoadingDialog extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        GradientDrawable drawable = new GradientDrawable();
        // The colour comes from a resource, unlike the plain white used by roundDialog, so this
        // method builds its own background drawable.
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.dialog_loading_background));
        drawable.setCornerRadius(20);
        dialog.getWindow().setBackgroundDrawable(drawable);
        // Must run before the content is attached, which is why this happens in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 点击外部不关闭，以免请求还在进行时界面就可操作
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Nothing to bind or set up; the layout is static.
     */
    @Override
    protected void initView() {
    }
}
