/*
 * Lays out two children and slides the second one over the first from the bottom edge. onMeasure
 * picks the two children and works out the collapsed height. onLayout places the panel at
 * panelTop(mSlideOffset). Dragging and setPanelState both move the panel through applySlideOffset,
 * which shifts it in place and tells the PanelSlideListeners. On ACTION_DOWN, onDown records
 * whether the gesture began on the header strip or on the dimmed area. onInterceptTouchEvent takes
 * header drags past the touch slop away from the children. onTouchEvent turns the release into a
 * settle, a toggle or a fade click.
 */
package com.obneren.jinjiadoctor.widget.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layout with two children: the main content (first child) and a panel (second child) that
 * slides up over it from the bottom edge.
 * <p>
 * Collapsed, only the panel's header shows at the bottom: the panel's first child when the panel
 * is a ViewGroup, else a 48dp strip. Dragging the header moves the panel, tapping it opens or
 * closes the panel. While the panel is open the main content is dimmed; a tap on the dimmed area
 * goes to the fade click listener.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    /**
     * Share of the slide range the panel is open by when ANCHORED.
     */
    private static final float ANCHOR_POINT = 0.5f;
    /**
     * Dim colour used at full opening; drawChild scales its alpha byte by mSlideOffset and keeps
     * its RGB bits.
     */
    private static final int FADE_COLOR = 0x99000000;
    /**
     * Length in milliseconds of each animated slide started by smoothSlideTo.
     */
    private static final int SLIDE_DURATION = 250;

    /**
     * Both children are re-read from index 0 and 1 on every onMeasure; they stay null until the
     * first measure, which is why layout, drawing and touch code check them.
     */
    private View mMainView;
    private View mSlideableView;
    /**
     * The target state: setPanelState changes it before the animation runs, so during a slide it
     * names where the panel is headed, not where it is now.
     */
    private PanelState mState = PanelState.COLLAPSED;
    /**
     * 0 when collapsed, 1 when expanded.
     */
    private float mSlideOffset = 0f;
    /**
     * Height of the part of the panel that stays visible when collapsed.
     */
    private int mCollapsedHeight;
    /**
     * 48dp converted to pixels; used as the collapsed height when the panel has no header child
     * with a measured height.
     */
    private final int mDefaultCollapsedHeight;
    /**
     * Pixels a finger must move before a touch counts as a drag instead of a tap.
     */
    private final int mTouchSlop;
    private final Paint mFadePaint = new Paint();
    /**
     * Copy-on-write, so a listener may add listeners while being notified without breaking the
     * running iteration.
     */
    private final List<PanelSlideListener> mListeners = new CopyOnWriteArrayList<>();
    private OnClickListener mFadeOnClickListener;
    /**
     * The running slide animation, or null; it is cancelled before every new slide and on every
     * touch-down, so two sources never drive the offset at once.
     */
    private ValueAnimator mAnimator;

    /**
     * Touch-down position and the slide offset at that moment; mDownY is moved to the point where
     * a drag starts, so the drag is measured from there.
     */
    private float mDownX, mDownY, mDownOffset;
    private boolean mDownOnHeader, mDownOnFade, mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultCollapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Ignores null; the same listener added twice is notified twice.
     */
    public void addPanelSlideListener(PanelSlideListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * The listener is called with this layout as its view. Taps on the dimmed area are consumed
     * even when no listener is set.
     */
    public void setFadeOnClickListener(OnClickListener listener) {
        mFadeOnClickListener = listener;
    }

    /**
     * May differ from where the panel rests while an animation runs or a drag is under way, since
     * a drag changes the state only on release.
     */
    public PanelState getPanelState() {
        return mState;
    }

    /**
     * Moves the panel to the given state (animated once laid out) and tells the listeners.
     */
    public void setPanelState(PanelState state) {
        // A null state is ignored, and no listener is told.
        if (state == null) {
            return;
        }
        PanelState previous = mState;
        mState = state;
        // Listeners hear only real state changes, but the slide below still runs when the state is
        // unchanged, so a panel moved part way returns to that state's offset.
        if (previous != state) {
            for (PanelSlideListener listener : mListeners) {
                listener.onPanelStateChanged(mSlideableView, previous, state);
            }
        }
        smoothSlideTo(offsetOf(state));
    }

    private static float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return ANCHOR_POINT;
            default:
                return 0f;
        }
    }

    /**
     * Cancelling first means a new slide starts from wherever the old one left mSlideOffset.
     */
    private void smoothSlideTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // No animation runs when there is no panel, no height yet, or nothing to move. Before
        // layout, applySlideOffset only stores the offset, and onLayout later places the panel
        // with it.
        if (mSlideableView == null || getHeight() == 0 || mSlideOffset == target) {
            // Not laid out yet: the next layout places the panel.
            applySlideOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame goes through applySlideOffset, so listeners get onPanelSlide for every
        // animated step.
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applySlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Clamps to 0..1. offsetTopAndBottom moves the panel by the difference from its current top,
     * so no new layout pass is needed per frame.
     */
    private void applySlideOffset(float offset) {
        mSlideOffset = Math.max(0f, Math.min(1f, offset));
        if (mSlideableView != null && getHeight() > 0) {
            mSlideableView.offsetTopAndBottom(panelTop(mSlideOffset) - mSlideableView.getTop());
            invalidate();
            // Listeners are told only once the layout has a height; an offset stored before layout
            // produces no onPanelSlide.
            for (PanelSlideListener listener : mListeners) {
                listener.onPanelSlide(mSlideableView, mSlideOffset);
            }
        }
    }

    /**
     * Pixels the panel travels between collapsed and expanded, never negative; it needs
     * mSlideableView to be non-null, which every caller checks first.
     */
    private int slideRange() {
        return Math.max(0, mSlideableView.getMeasuredHeight() - mCollapsedHeight);
    }

    /**
     * Example: a 1000px layout with no padding, a 100px header and a 600px panel gives a range of
     * 500. Offset 0 then gives a top of 900, offset 0.5 gives 650 and offset 1 gives 400.
     */
    private int panelTop(float offset) {
        return getMeasuredHeight() - getPaddingBottom() - mCollapsedHeight - (int) (offset * slideRange());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() rather than cancel() jumps to the animation's final value through the update
        // listener, so the panel is left at its target offset.
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs exactly 2 children");
        }
        // Uses the size value of both specs whatever their mode, so a WRAP_CONTENT or UNSPECIFIED
        // parent still gets the spec's number as this layout's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();

        mMainView = getChildAt(0);
        mSlideableView = getChildAt(1);

        // The panel first, since its header decides how much room the main content gets.
        LayoutParams lp = (LayoutParams) mSlideableView.getLayoutParams();
        // The panel may be as tall as the inner height less its margins; its measured height fixes
        // slideRange.
        int panelHeight = innerHeight - lp.topMargin - lp.bottomMargin;
        mSlideableView.measure(childSpec(lp.width, innerWidth - lp.leftMargin - lp.rightMargin),
                childSpec(lp.height, panelHeight));

        // The header height is the panel's top padding plus its first child's measured height,
        // e.g. 8 + 56 = 64. Otherwise it is 48dp. It is then capped at the panel's own height.
        mCollapsedHeight = mDefaultCollapsedHeight;
        if (mSlideableView instanceof ViewGroup && ((ViewGroup) mSlideableView).getChildCount() > 0) {
            View header = ((ViewGroup) mSlideableView).getChildAt(0);
            if (header.getMeasuredHeight() > 0) {
                mCollapsedHeight = mSlideableView.getPaddingTop() + header.getMeasuredHeight();
            }
        }
        mCollapsedHeight = Math.min(mCollapsedHeight, mSlideableView.getMeasuredHeight());

        lp = (LayoutParams) mMainView.getLayoutParams();
        int mainWidth = innerWidth - lp.leftMargin - lp.rightMargin;
        // The main view ends above the collapsed strip, so the header never covers it at rest; as
        // the panel opens it overlaps the main view.
        int mainHeight = innerHeight - mCollapsedHeight - lp.topMargin - lp.bottomMargin;
        mMainView.measure(childSpec(lp.width, mainWidth), childSpec(lp.height, mainHeight));
    }

    /**
     * MATCH_PARENT gets exactly the available space, and WRAP_CONTENT gets at most that. A fixed
     * size is cut down to the available space, e.g. 300 with 200 left gives EXACTLY 200. Negative
     * room counts as 0.
     */
    private static int childSpec(int size, int available) {
        available = Math.max(0, available);
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.min(size, available), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed before the first onMeasure has found the children.
        if (mMainView == null || mSlideableView == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) mMainView.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin;
        mMainView.layout(left, top, left + mMainView.getMeasuredWidth(), top + mMainView.getMeasuredHeight());

        lp = (LayoutParams) mSlideableView.getLayoutParams();
        left = getPaddingLeft() + lp.leftMargin;
        // The panel is placed from the current offset, so a relayout keeps it where it was slid or
        // dragged.
        top = panelTop(mSlideOffset);
        mSlideableView.layout(left, top, left + mSlideableView.getMeasuredWidth(),
                top + mSlideableView.getMeasuredHeight());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dimming is drawn right after the main child and before the panel, so the panel is
        // never dimmed. The alpha is FADE_COLOR's alpha times the offset, so an offset of 0.5
        // halves it.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mMainView && mSlideOffset > 0f && mSlideableView != null) {
            // Dims the main content above the panel, more the further the panel is open.
            int alpha = (int) (((FADE_COLOR >>> 24) & 0xff) * mSlideOffset);
            mFadePaint.setColor((alpha << 24) | (FADE_COLOR & 0xffffff));
            canvas.drawRect(0, 0, getWidth(), mSlideableView.getTop(), mFadePaint);
        }
        return result;
    }

    /**
     * May run twice for one down (intercept, then onTouchEvent); the second run gives the same
     * values. Stopping the animator lets a touch catch the panel mid-slide, and mDownOffset keeps
     * where it was caught.
     */
    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mDownOffset = mSlideOffset;
        int panelTop = mSlideableView.getTop();
        // The header is the top mCollapsedHeight pixels of the panel at its current position,
        // within the panel's left and right edges.
        mDownOnHeader = mDownY >= panelTop && mDownY < panelTop + mCollapsedHeight
                && mDownX >= mSlideableView.getLeft() && mDownX < mSlideableView.getRight();
        // The dimmed area counts only while the panel is at least slightly open, and only above
        // its top edge.
        mDownOnFade = mSlideOffset > 0f && mDownY < panelTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mSlideableView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Touches on the dimmed content belong to the layout, not to the content.
                return mDownOnFade;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Takes over only mostly-vertical moves past the slop that began on the header, so
                // taps and sideways swipes in the header still reach its children. Resetting
                // mDownY avoids a jump by the slop distance.
                if (mDownOnHeader && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    mDragging = true;
                    mDownY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mSlideableView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Other touches are not claimed, so they pass to views behind or above this
                // layout.
                return mDownOnHeader || mDownOnFade;
            case MotionEvent.ACTION_MOVE:
                if (!mDownOnHeader) {
                    return mDownOnFade;
                }
                // Reached when the header's children did not take the down; the same slop check
                // then starts the drag here.
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mDownY = ev.getY();
                }
                if (mDragging) {
                    int range = slideRange();
                    if (range > 0) {
                        // Moving the finger up raises the offset. With a range of 500, a finger
                        // 100px above the drag start, caught at offset 0, gives 0.2.
                        applySlideOffset(mDownOffset + (mDownY - ev.getY()) / range);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The tap test compares with the down point. After a drag mDownY has moved, but
                // the dragging branch is checked first.
                boolean tap = Math.abs(ev.getX() - mDownX) <= mTouchSlop
                        && Math.abs(ev.getY() - mDownY) <= mTouchSlop;
                if (mDragging) {
                    // Settles in the direction of the drag.
                    setPanelState(mSlideOffset > mDownOffset ? PanelState.EXPANDED : PanelState.COLLAPSED);
                } else if (mDownOnHeader && tap) {
                    // A tap on the header collapses an expanded or anchored panel and expands a
                    // collapsed one.
                    setPanelState(mState == PanelState.COLLAPSED ? PanelState.EXPANDED : PanelState.COLLAPSED);
                } else if (mDownOnFade && tap && mFadeOnClickListener != null) {
                    mFadeOnClickListener.onClick(this);
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag returns to the offset of the state it started from.
                if (mDragging) {
                    smoothSlideTo(offsetOf(mState));
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters fill the layout in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins from a MarginLayoutParams are kept; other parameters come with zero margins.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Guarantees the LayoutParams casts in onMeasure and onLayout hold for every child.
        return p instanceof LayoutParams;
    }

    /**
     * Carries only margins, which onMeasure subtracts from the space each child gets and onLayout
     * adds to its position.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    /**
     * Told while the panel moves (slideOffset 0 collapsed .. 1 expanded) and when its state changes.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * offsetOf maps EXPANDED to 1, ANCHORED to ANCHOR_POINT and COLLAPSED to 0.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED
    }
}
