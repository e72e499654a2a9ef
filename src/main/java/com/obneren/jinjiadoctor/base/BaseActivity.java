/*
 * Base for the app's screens. After any setContentView call it binds the annotated views and then
 * calls initView, so subclasses set up their views in one hook whether the layout comes from a
 * resource or from code. A subclass that returns true from isBindEventBusHere is registered on the
 * default EventBus from onCreate to onDestroy.
 */
package com.obneren.jinjiadoctor.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 所有页面的基类：setContentView后绑定视图并调用initView，按需注册EventBus
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus requires the registered class to declare at least one subscriber method, so
        // subclasses that return true need one.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding needs the inflated views, so it happens here, after the content is set. initView
        // then runs with the bound fields ready.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 代码里建的布局（如LoginContainerActivity的容器）同样绑定后调用initView
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        // Unbinding clears the bound view references once the screen is destroyed.
        ButterKnife.unbind(this);
    }

    protected abstract void initView();

    protected boolean isBindEventBusHere() {
        return false;
    }

    public BaseActivity getThis() {
        return this;
    }

    public void back() {
        finish();
    }

    /**
     * 先收起软键盘再关闭页面
     */
    public void hideSoftBack() {
        // With no focused view there is no keyboard window to hide, so the page simply finishes.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        finish();
    }
}
