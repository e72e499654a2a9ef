/*
 * Refresh header view that inflates a layout holding a tip TextView and implements the
 * RefreshUIHandler callbacks. Each of the four lifecycle callbacks (reset, prepare, begin,
 * complete) first forwards to the optional OnUpdateStatusListener and then records a matching
 * STATE_* value in mState. onUIPositionChange reads that stored state to pick the tip text, so the
 * text shown while the header moves depends on which lifecycle callback ran last.
 */
package me.oo.magicrefresh.simple.jd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.oo.magicrefresh.R;
import me.oo.magicrefresh.RefreshIndicator;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.RefreshUIHandler;

/**
 * Simple 京东风格头部更新
 */

public class JdRefreshHeader extends FrameLayout implements RefreshUIHandler {

    public static final int STATE_RESET = -1;
    public static final int STATE_PREPARE = 0;
    public static final int STATE_BEGIN = 1;
    public static final int STATE_FINISH = 2;

    public static final int MARGIN_RIGHT = 100;
    private TextView mTvRemind;

    private OnUpdateStatusListener mListener;
    /**
     * Defaults to 0, which equals STATE_PREPARE, so position changes before any lifecycle callback
     * are treated as the prepare phase.
     */
    private int mState;

    public JdRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public JdRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JdRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without attaching so the returned view is the layout root, whose tip TextView
        // is looked up before addView puts it into this frame.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.jd_refresh_header_view, this, false);
        mTvRemind = v.findViewById(R.id.text_tips);
        addView(v);
    }

    public void setListener(OnUpdateStatusListener listener) {
        this.mListener = listener;
    }

    public interface OnUpdateStatusListener {
        void onUIRefreshBegin();

        void onUIRefreshComplete();

        void onUIRefreshPrepare();

        void onUIReset();
    }

    @Override
    public void onUIReset(RefreshLayout ptrFrameLayout) {
        if (mListener != null) {
            mListener.onUIReset();
        }
        // The state is set after notifying the listener, so listener code still sees the previous
        // mState value.
        mState = STATE_RESET;
    }

    @Override
    public void onUIRefreshPrepare(RefreshLayout ptrFrameLayout) {
        if (mListener != null) {
            mListener.onUIRefreshPrepare();
        }
        mState = STATE_PREPARE;
    }

    @Override
    public void onUIRefreshBegin(RefreshLayout ptrFrameLayout) {
        if (mListener != null) {
            mListener.onUIRefreshBegin();
        }
        mState = STATE_BEGIN;
    }

    @Override
    public void onUIRefreshComplete(RefreshLayout ptrFrameLayout) {
        if (mListener != null) {
            mListener.onUIRefreshComplete();
        }
        mState = STATE_FINISH;
    }

    @Override
    public void onUIPositionChange(RefreshLayout ptrFrameLayout, boolean isUnderTouch,
                                   byte status, RefreshIndicator ptrIndicator) {
        // STATE_RESET has no case, so after a reset the tip text keeps whatever it last showed
        // until another state arrives.
        switch (mState) {
            case STATE_PREPARE:
                // Below 1.2 the pull-to-refresh text is shown and at 1.2 or more the
                // release-to-refresh text; for example 1.0 shows the first and 1.3 the second.
                if (ptrIndicator.getCurrentPercent() < 1.2) {
                    mTvRemind.setText("下拉刷新...");
                } else {
                    mTvRemind.setText("松开刷新...");
                }
                break;
            case STATE_BEGIN:
                mTvRemind.setText("更新中...");
                break;
            case STATE_FINISH:
                mTvRemind.setText("加载完成...");
                break;
        }
    }
}
