/*
 * Stand-in for the BannerView banner library (package com.llchyan.bannerview).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.llchyan.bannerview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A ViewPager of banner pages with a row of page dots on top of it.
 * <p>
 * The boolean passed to {@link #setAdapter} (also {@link #setCanLoop}) decides whether the banner
 * may turn automatically: {@link #startTurning} only advances pages while it is true, wrapping
 * from the last page to the first. With it false the pages only change by swiping. Turning pauses
 * while the banner is touched and stops when the view is detached from its window (it resumes if
 * the view is attached again before {@link #stopTurning()} is called).
 */
public class BannerView extends RelativeLayout {

    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;

    private BannerAdapter<?> adapter;
    private int[] dotIcons;
    private boolean canLoop;
    private boolean turning;
    private long turningInterval;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = adapter == null ? 0 : adapter.getCount();
            if (canLoop && count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next >= count ? 0 : next, true);
            }
            postDelayed(this, turningInterval);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(dotsLayout, defaultDotsParams());
    }

    /**
     * Shows the adapter's pages from the first one.
     *
     * @param dotIcons  {unselected dot drawable, selected dot drawable}; null shows no dots
     * @param dotParams where the dot row sits in this view; null puts it at the bottom centre
     * @param canLoop   whether {@link #startTurning} may turn the pages (see {@link #setCanLoop})
     */
    public <T> void setAdapter(int[] dotIcons, RelativeLayout.LayoutParams dotParams,
                               boolean canLoop, BannerAdapter<T> adapter) {
        this.dotIcons = dotIcons;
        this.canLoop = canLoop;
        this.adapter = adapter;
        dotsLayout.setLayoutParams(dotParams != null ? dotParams : defaultDotsParams());
        buildDots();
        viewPager.setAdapter(new PageAdapter(adapter));
        viewPager.setCurrentItem(0, false);
        updateDots(0);
    }

    /** Whether automatic turning may advance pages, wrapping from the last to the first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** Turns to the next page every {@code interval} ms while looping is allowed. */
    public void startTurning(long interval) {
        stopTurning();
        if (interval <= 0) {
            return;
        }
        turningInterval = interval;
        turning = true;
        postDelayed(turnTask, interval);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (turning) {
                removeCallbacks(turnTask);
                postDelayed(turnTask, turningInterval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        dotsLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (dotIcons == null || dotIcons.length < 2 || count < 2) {
            dotsLayout.setVisibility(View.GONE);
            return;
        }
        dotsLayout.setVisibility(View.VISIBLE);
        int gap = dp(4);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(dotIcons[0]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = gap;
            lp.rightMargin = gap;
            dotsLayout.addView(dot, lp);
        }
    }

    private void updateDots(int selected) {
        if (dotIcons == null || dotIcons.length < 2) {
            return;
        }
        for (int i = 0, n = dotsLayout.getChildCount(); i < n; i++) {
            ((ImageView) dotsLayout.getChildAt(i)).setImageResource(
                    i == selected ? dotIcons[1] : dotIcons[0]);
        }
    }

    private LayoutParams defaultDotsParams() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        return lp;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /** One page per adapter item; pages are inflated fresh and dropped when destroyed. */
    private static final class PageAdapter extends PagerAdapter {
        private final BannerAdapter<?> adapter;

        PageAdapter(BannerAdapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = adapter.createPage(container, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
