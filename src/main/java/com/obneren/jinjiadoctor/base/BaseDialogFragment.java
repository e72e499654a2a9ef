package com.obneren.jinjiadoctor.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxDialogFragment;

/**
 * 对话框基类：视图创建后绑定并调用initView
 */
public abstract class BaseDialogFragment extends RxDialogFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected abstract void initView();

    public BaseDialogFragment getThis() {
        return this;
    }
}
