/*
 * Pull-to-refresh container that shifts a header and one content child down by a pull distance
 * kept in a RefreshIndicator. It drives a status cycle INIT, PREPARE, LOADING, COMPLETE, back to
 * INIT. The touch methods start a drag once canPull and checkCanDoRefresh allow it and map finger
 * movement to moveTo. On release they either call startRefresh or animate back to 0. moveTo shifts
 * the children, moves INIT to PREPARE and resets to INIT at position 0, while animateTo feeds it
 * frame by frame from a ValueAnimator. Moves and status changes are reported to the header when it
 * implements RefreshUIHandler.
 */
package me.oo.magicrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局：一个头部加一个内容 View。
 * <pre>
 * 内容到顶（RefreshHandler.checkCanDoRefresh 返回 true）时手指下拉，头部和内容一起下移；
 * 松手时下拉距离达到头部高度的 1.2 倍就开始刷新（RefreshHandler.onRefreshBegin），否则收回。
 * autoRefresh() 直接开始刷新；刷新结束后调用 refreshComplete() 收起头部。
 * </pre>
 */
public class RefreshLayout extends ViewGroup {
    /**
     * These status values are passed to onUIPositionChange; one refresh runs through them in
     * declaration order and then returns to INIT.
     */
    public static final byte STATUS_INIT = 1;
    public static final byte STATUS_PREPARE = 2;
    public static final byte STATUS_LOADING = 3;
    public static final byte STATUS_COMPLETE = 4;

    // 手指移动距离 : 头部移动距离
    private static final float RESISTANCE = 1.7f;
    // 与头部 "松开刷新" 的提示一致
    private static final float RATIO_TO_REFRESH = 1.2f;
    /**
     * Duration in milliseconds of each animateTo scroll.
     */
    private static final int SCROLL_DURATION = 200;

    private View mHeaderView;
    /**
     * Cached content child; getContent looks it up again when the field is null or the view is no
     * longer a child of this layout.
     */
    private View mContent;
    /**
     * Set only when the header implements RefreshUIHandler; when it is null, every UI callback is
     * skipped.
     */
    private RefreshUIHandler mUIHandler;
    private RefreshHandler mRefreshHandler;
    private final RefreshIndicator mIndicator = new RefreshIndicator();
    /**
     * Only startRefresh sets LOADING and only refreshComplete sets COMPLETE; reset and moveTo
     * handle the moves to INIT and PREPARE.
     */
    private byte mStatus = STATUS_INIT;

    /**
     * Minimum downward finger travel in pixels before a drag starts.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Finger Y and pull position at drag start; later positions are computed relative to these, so
     * a drag can begin with the header already partly shown.
     */
    private float mDragStartY;
    private int mDragStartPos;
    private boolean mIsBeingDragged;
    /**
     * Running scroll animation, or null; while it runs, canPull refuses to start a drag.
     */
    private ValueAnimator mAnimator;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置头部；头部实现了 RefreshUIHandler 时接收刷新状态的回调
     */
    protected void setHeaderView(View header) {
        // Removing the old header keeps a single header child, so getContent still picks the first
        // non-header child as content.
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        // A header that doesn't implement the callback interface is still laid out and moved, but
        // gets no status calls.
        mUIHandler = header instanceof RefreshUIHandler ? (RefreshUIHandler) header : null;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        mRefreshHandler = refreshHandler;
    }

    /**
     * 不用下拉，直接进入刷新状态并回调 onRefreshBegin（同步调用）
     */
    public void autoRefresh() {
        // A second call while loading is ignored, so onRefreshBegin fires once per refresh.
        if (mStatus == STATUS_LOADING) {
            return;
        }
        // Stops any running scroll so it cannot move the header after the status change, and drops
        // a drag in progress.
        cancelAnimation();
        mIsBeingDragged = false;
        if (mStatus == STATUS_COMPLETE) {
            // 上一次的收起动画被打断
            reset();
        }
        // Reports PREPARE first so the header sees the same order as a manual pull: prepare, then
        // begin.
        if (mStatus == STATUS_INIT) {
            mStatus = STATUS_PREPARE;
            if (mUIHandler != null) {
                mUIHandler.onUIRefreshPrepare(this);
            }
        }
        startRefresh();
    }

    /**
     * 刷新结束，收起头部
     */
    public void refreshComplete() {
        // Ignored unless loading, so repeated or early calls don't restart the collapse.
        if (mStatus != STATUS_LOADING) {
            return;
        }
        mStatus = STATUS_COMPLETE;
        if (mUIHandler != null) {
            mUIHandler.onUIRefreshComplete(this);
        }
        // Reports COMPLETE at the unchanged position before the collapse starts.
        notifyPositionChange();
        // 回到顶部时 moveTo 会复位
        animateTo(0);
    }

    /**
     * The handler is called synchronously after the scroll has started. If it calls
     * refreshComplete from inside onRefreshBegin, that cancels the scroll and collapses at once.
     */
    private void startRefresh() {
        mStatus = STATUS_LOADING;
        if (mUIHandler != null) {
            mUIHandler.onUIRefreshBegin(this);
        }
        notifyPositionChange();
        // If the header hasn't been measured yet, its height is 0 and nothing moves; onLayout
        // later sets the full header height while loading.
        animateTo(mIndicator.getHeaderHeight());
        if (mRefreshHandler != null) {
            mRefreshHandler.onRefreshBegin(this);
        }
    }

    private void reset() {
        mStatus = STATUS_INIT;
        if (mUIHandler != null) {
            mUIHandler.onUIReset(this);
        }
    }

    /**
     * Returns the first child that is not the header; any further children are neither moved nor
     * measured.
     */
    private View getContent() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                if (child != mHeaderView) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    /**
     * 把头部和内容移到下拉距离 pos（px）处
     */
    private void moveTo(int pos) {
        // A drag pushed back above its starting point clamps to 0 instead of moving the views
        // upward.
        if (pos < 0) {
            pos = 0;
        }
        int delta = pos - mIndicator.getCurrentPos();
        if (delta != 0) {
            mIndicator.setCurrentPos(pos);
            if (mHeaderView != null) {
                // offsetTopAndBottom shifts the laid-out views without a layout pass; onLayout
                // rebuilds the same offset from the stored position.
                mHeaderView.offsetTopAndBottom(delta);
            }
            View content = getContent();
            if (content != null) {
                content.offsetTopAndBottom(delta);
            }
            invalidate();
            // Leaving 0 while idle enters PREPARE before the new position is reported.
            if (mStatus == STATUS_INIT && pos > 0) {
                // 开始下拉
                mStatus = STATUS_PREPARE;
                if (mUIHandler != null) {
                    mUIHandler.onUIRefreshPrepare(this);
                }
            }
            notifyPositionChange();
        }
        // Checked even when nothing moved, so reaching 0 during a pull or after completion ends in
        // INIT; LOADING at 0 is left unchanged.
        if (pos == 0 && (mStatus == STATUS_PREPARE || mStatus == STATUS_COMPLETE)) {
            reset();
        }
    }

    private void animateTo(int target) {
        cancelAnimation();
        int from = mIndicator.getCurrentPos();
        // 没有显示在窗口上（或还没布局）时直接移动
        if (from == target || !ViewCompat.isAttachedToWindow(this) || getHeight() == 0) {
            moveTo(target);
            return;
        }
        // Every frame goes through moveTo, so the frame that reaches 0 triggers the reset, e.g. a
        // collapse from 100 to 0 over 200ms.
        mAnimator = ValueAnimator.ofInt(from, target);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * After a natural end, the field still holds the animator, but isStarted is false, so this
     * returns false.
     */
    private boolean isAnimating() {
        return mAnimator != null && mAnimator.isStarted();
    }

    private void notifyPositionChange() {
        if (mUIHandler != null) {
            mUIHandler.onUIPositionChange(this, mIsBeingDragged, mStatus, mIndicator);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeaderView != null) {
            // Measured with unbounded height so the header takes its natural height, which becomes
            // the pull distance for a full reveal.
            measureChild(mHeaderView, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight());
        }
        int width = 0;
        int height = 0;
        View content = getContent();
        if (content != null) {
            // The layout's own size follows only the content; the header sits above the top edge
            // and adds nothing.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int headerHeight = mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
        mIndicator.setHeaderHeight(headerHeight);
        if (mStatus == STATUS_LOADING && !mIsBeingDragged && !isAnimating()) {
            // 刷新中头部完全露出（autoRefresh 可能在测量之前调用）
            mIndicator.setCurrentPos(headerHeight);
        }
        // Both children shift down by pos, with the header ending at the content's top. E.g.
        // header 100 and pos 40 put the header at -60..40 from the padding top and the content at
        // 40.
        int pos = mIndicator.getCurrentPos();
        int left = getPaddingLeft();
        int top = getPaddingTop() + pos;
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - headerHeight,
                    left + mHeaderView.getMeasuredWidth(), top);
        }
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(),
                    top + content.getMeasuredHeight());
        }
    }

    /**
     * A drag can start only with header, content and handler present, while idle or already
     * pulling, and never while loading, completing or animating.
     */
    private boolean canPull() {
        return isEnabled() && mHeaderView != null && getContent() != null && mRefreshHandler != null
                && (mStatus == STATUS_INIT || mStatus == STATUS_PREPARE) && !isAnimating();
    }

    private void startDragIfNeeded(MotionEvent ev) {
        // The drag needs downward travel beyond the slop that is also larger than the sideways
        // travel. E.g. with slop 8, dy 20 and dx 5 passes, but dy 20 and dx 25 does not, leaving
        // horizontal swipes to the content.
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (dy > mTouchSlop && dy > Math.abs(dx)
                && mRefreshHandler.checkCanDoRefresh(this, getContent(), mHeaderView)) {
            mIsBeingDragged = true;
            mDragStartY = ev.getY();
            mDragStartPos = mIndicator.getCurrentPos();
            if (getParent() != null) {
                // Once the pull begins, ancestors can no longer take the gesture away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a drag starts sends the rest of the gesture to onTouchEvent instead
        // of the content.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && canPull()) {
                    startDragIfNeeded(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 内容不处理触摸时由这里接着收事件
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                // Claims the gesture only when a pull could start; otherwise the DOWN passes up
                // and later events of that gesture don't come here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && canPull()) {
                    startDragIfNeeded(ev);
                }
                if (mIsBeingDragged) {
                    // RESISTANCE damps the pull: 170px of finger travel from the drag start moves
                    // the header 100px.
                    moveTo(mDragStartPos + Math.round((ev.getY() - mDragStartY) / RESISTANCE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onRelease();
                    return true;
                }
                return false;
        }
        return mIsBeingDragged;
    }

    private void onRelease() {
        // Refreshes only at 1.2 header heights or more. E.g. an 80px header needs pos 96, which is
        // about 163px of finger travel.
        if (mStatus == STATUS_PREPARE && mIndicator.getHeaderHeight() > 0
                && mIndicator.getCurrentPercent() >= RATIO_TO_REFRESH) {
            startRefresh();
        } else {
            // Otherwise scrolls back, and moveTo resets to INIT when 0 is reached.
            animateTo(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the animation and drag. A non-loading layout snaps to 0 without
        // animating, while a loading one keeps its position until refreshComplete.
        cancelAnimation();
        mIsBeingDragged = false;
        if (mStatus != STATUS_LOADING) {
            // 收起头部并复位
            moveTo(0);
        }
    }
}
