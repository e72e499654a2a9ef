/*
 * Base popup that darkens the owning activity's window, or animates a bound view instead, while it
 * is shown, and restores it on dismiss. The constructor inflates the layout, runs init and then
 * calls the subclass's initView, so initView runs before the subclass's own field initialisers and
 * must not rely on them. Subclasses fetch child views through getViewById, which caches each
 * lookup.
 */
package com.obneren.jinjiadoctor.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    protected View mAnchorView;
    protected Activity mActivity;
    @SuppressWarnings("WeakerAccess")
    protected View mAnimationView;
    /**
     * Show fades from 1 to 0.5 and hide fades from 0.5 back to 1; fillAfter, set in init, keeps
     * the end alpha after each animation.
     */
    private Animation mShowAnimation = new AlphaAnimation(1f, 0.5f);
    private Animation mHideAnimation = new AlphaAnimation(0.5f, 1f);
    private boolean mIsDim = true;  // 是否设置背景变暗
    private SparseArray<View> mViews = new SparseArray<>();

    public BasePopupWindow(Activity activity, @LayoutRes int layoutId, View anchorView, int width, int height) {
        super(View.inflate(activity, layoutId, null), width, height,true);
        init(activity, anchorView);
        initView();
    }

    public void setDim(boolean is) {
        mIsDim = is;
    }

    public void bindAnimationView(View view) {
        this.mAnimationView = view;
    }

    private void init(Activity activity, View anchorView) {
        // The back key dismisses the popup and consumes the event; other keys pass through.
        getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    isConsume = true;
                }
                return isConsume;
            }
        });

        this.mAnchorView = anchorView;
        this.mActivity = activity;

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // Restores full alpha on every dismiss; the public setter below keeps this by wrapping the
        // caller's listener rather than replacing this one.
        super.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                changeAlpha(1f);
            }
        });

        mHideAnimation.setDuration(250);
        mHideAnimation.setFillAfter(true);
        mShowAnimation.setDuration(250);
        mShowAnimation.setFillAfter(true);
    }

    @Override
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        super.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                changeAlpha(1f);
                onDismissListener.onDismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Passes 0.5, which selects the show animation or sets the window alpha to 0.5.
        changeAlpha(0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        changeAlpha(0.5f);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void changeAlpha(float alpha) {
        // Does nothing when dimming is off, the activity is finishing or destroyed, or it has no
        // window. An alpha of 1 or more picks the hide animation and any lower value the show
        // animation; the window path caps values above 1 at 1.
        if (checkActivity() && mActivity.getWindow() != null && mIsDim) {
            if (mAnimationView != null) {
                mAnimationView.startAnimation(alpha >= 1f ? mHideAnimation : mShowAnimation);
            } else {
                WindowManager.LayoutParams lp = mActivity.getWindow()
                        .getAttributes();
                lp.alpha = alpha > 1f ? 1f : alpha;
                mActivity.getWindow()
                        .setAttributes(lp);
            }
        }
    }

    private boolean checkActivity() {
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !(mActivity.isFinishing() ||
                mActivity.isDestroyed()) : !mActivity.isFinishing();
    }

    protected abstract void initView();

    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int resId) {
        // A missing id caches null, so that id is searched again on the next call; the unchecked
        // cast fails at the caller if VT does not match the view's type.
        View view = mViews.get(resId);
        if (view == null) {
            view = getContentView().findViewById(resId);
            mViews.put(resId, view);
        }
        return (VT)view;
    }
}
