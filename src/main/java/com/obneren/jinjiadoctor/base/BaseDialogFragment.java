/*
 * Base for the app's dialogs. Once onCreateView's view exists, it binds the annotated fields to it
 * and calls initView. Two helpers shape the window: roundDialog gives a white, rounded, untitled
 * background and is meant for onCreateDialog, and fitWidth sets the width once the dialog window
 * exists.
 */
package com.obneren.jinjiadoctor.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxDialogFragment;

/**
 * 对话框基类：视图创建后绑定并调用initView
 */
public abstract class BaseDialogFragment extends RxDialogFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds against the fragment's own view, so getView is non-null when initView runs.
        ButterKnife.bind(this, view);
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected abstract void initView();

    /**
     * 白色圆角、无标题的窗口
     */
    protected Dialog roundDialog(Dialog dialog) {
        // The corner radius of 20 is in pixels, not dp.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(20);
        dialog.getWindow().setBackgroundDrawable(drawable);
        // Android accepts requestFeature only before content is added to the window, so this
        // helper belongs in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * 对话框宽度取屏幕宽度的一定比例，高度随内容
     */
    protected void fitWidth(float ratio) {
        // Does nothing before the dialog exists, so callers use it from onStart. Example: a screen
        // 1080 px wide with ratio 0.8 gives a width of 864 px.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * ratio), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public BaseDialogFragment getThis() {
        return this;
    }
}
