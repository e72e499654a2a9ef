/*
 * Base for the app's fragments. It binds annotated views when the view is created and unbinds them
 * when the view is destroyed, calling initView right after binding. A subclass that returns true
 * from isBindEventBusHere stays registered on EventBus from onCreate to onDestroy, across view
 * rebuilds.
 */
package com.obneren.jinjiadoctor.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类：子类在onCreateView中给出布局，视图创建后绑定并调用initView
 */
public abstract class BaseFragment extends RxFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events still arrive while the view
        // is torn down and rebuilt.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is recreated, so initView may be called more than once for the
        // same instance.
        ButterKnife.bind(this, view);
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract void initView();

    protected boolean isBindEventBusHere() {
        return false;
    }

    public BaseFragment getThis() {
        return this;
    }

    public void back() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
