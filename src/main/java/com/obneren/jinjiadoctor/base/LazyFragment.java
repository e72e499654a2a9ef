/*
 * Delays a fragment's data load until its view exists and it is visible to the user, whichever of
 * the two happens last, then calls loadData once. After the view is destroyed, the cycle starts
 * again.
 */
package com.obneren.jinjiadoctor.base;

/**
 * 第一次对用户可见且视图已创建时才调用loadData（用于ViewPager中的页面）
 */
public abstract class LazyFragment extends BaseFragment {

    private boolean mViewCreated;
    private boolean mLoaded;

    @Override
    protected void initView() {
        mViewCreated = true;
        // setUserVisibleHint can arrive before or after the view is created, so both paths call
        // tryLoad and the later one does the load.
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        // Resetting both flags makes a recreated view load its data again.
        mLoaded = false;
    }

    private void tryLoad() {
        if (mViewCreated && !mLoaded && getUserVisibleHint()) {
            // The flag is set before loadData so that loadData runs only once, even if tryLoad is
            // reached again while it is running.
            mLoaded = true;
            loadData();
        }
    }

    protected abstract void loadData();
}
