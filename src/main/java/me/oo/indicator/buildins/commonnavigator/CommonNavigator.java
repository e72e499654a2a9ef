/*
 * Builds a horizontally scrolling row of title views from an adapter, with an optional indicator
 * view drawn behind or in front of the titles, and keeps both in step with page scroll callbacks.
 * Each setter rebuilds the whole view tree through build(), which throws away the earlier titles
 * and indicator. After every layout, onLayout measures each title's full bounds and its centred
 * content bounds, hands both lists to the indicator, and replays the last scroll position. The
 * three page callbacks take the same arguments as a ViewPager's page-change listener and share the
 * last position, offset and scroll state, so a later layout or return to idle can restore the
 * selection.
 */
package me.oo.indicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.oo.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 横向排列的标题，指示器画在标题下方（或上方）。标题和指示器都由 CommonNavigatorAdapter 提供，
 * 指示器须是 View。
 */
public class CommonNavigator extends FrameLayout {

    /**
     * Holds only the titles that are Views, in the same order as mTitleContainer's children, so
     * onLayout's cast of each child to IPagerTitleView holds and an index means the same title in
     * both.
     */
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private boolean mAdjustMode;
    private boolean mIndicatorOnTop;

    /**
     * The page last selected, kept across rebuilds and reset to 0 when a rebuild yields fewer
     * titles.
     */
    private int mSelectedIndex;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * The last scroll arguments, replayed to the indicator after each layout, since the indicator
     * can only place itself once it has bounds.
     */
    private int mLastPosition;
    private float mLastOffset;
    private int mLastOffsetPixels;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        build();
    }

    /**
     * @param adjustMode true 时标题平分宽度，false 时按内容宽度排列并可横向滚动
     */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
        build();
    }

    /**
     * @param indicatorOnTop true 时指示器盖在标题之上，false 时在标题之下
     */
    public void setIndicatorOnTop(boolean indicatorOnTop) {
        mIndicatorOnTop = indicatorOnTop;
        build();
    }

    private void build() {
        // Clearing first keeps repeated setter calls from stacking old views and titles on top of
        // the new ones.
        removeAllViews();
        mTitles.clear();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the content to at least the viewport width, which gives adjust
        // mode's weighted titles the full width to share.
        mScrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);

        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            // A title that is not a View is dropped, so every later title sits one index lower
            // than its adapter index.
            if (!(title instanceof View)) {
                continue;
            }
            // In adjust mode, zero width with weight 1 splits the row evenly. Otherwise each title
            // keeps its own width, and the row may grow wider than the screen and scroll.
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTitleContainer.addView((View) title, lp);
            mTitles.add(title);
        }

        IPagerIndicator indicator = mAdapter.getIndicator(context);
        // A null indicator, or one that is not a View, counts as no indicator.
        if (indicator instanceof View) {
            mIndicator = indicator;
        }
        FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 后加入的 View 画在上面
        if (mIndicator != null && !mIndicatorOnTop) {
            content.addView((View) mIndicator, new FrameLayout.LayoutParams(matchParent));
        }
        content.addView(mTitleContainer, new FrameLayout.LayoutParams(matchParent));
        if (mIndicator != null && mIndicatorOnTop) {
            content.addView((View) mIndicator, new FrameLayout.LayoutParams(matchParent));
        }
        // WRAP_CONTENT width lets the content grow wider than the scroll view so it can scroll;
        // fillViewport still widens it when it is narrower.
        mScrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Keeps the selection inside the new titles: index 4 with 3 titles becomes 0. With no
        // titles the index is also 0, and selectFully then only reaches the indicator.
        if (mSelectedIndex >= mTitles.size()) {
            mSelectedIndex = 0;
        }
        // Shows the selected title fully selected, and places the indicator and scroll position,
        // before any page callback arrives.
        selectFully(mSelectedIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        List<Rect> titleBounds = new ArrayList<>();
        List<Rect> contentBounds = new ArrayList<>();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            titleBounds.add(bounds);
            // The content is centred in its title and never wider than it: a title spanning
            // 100..220 (width 120) with content width 80 gives contentLeft 100 + 20 = 120 and
            // bounds 120..200.
            int contentWidth = Math.min(((IPagerTitleView) v).getContentWidth(), bounds.width());
            int contentLeft = bounds.left + (bounds.width() - contentWidth) / 2;
            contentBounds.add(new Rect(contentLeft, bounds.top, contentLeft + contentWidth, bounds.bottom));
        }
        if (mIndicator != null) {
            mIndicator.onTitlesLaidOut(titleBounds, contentBounds);
            // Replays the last scroll so the indicator places itself against the new bounds.
            mIndicator.onPageScrolled(mLastPosition, mLastOffset, mLastOffsetPixels);
        }
        // Runs only when the bounds changed and no scroll is in progress, so a layout during a
        // drag does not snap away from the finger.
        if (changed && mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(mSelectedIndex, 0f);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mLastPosition = position;
        mLastOffset = positionOffset;
        mLastOffsetPixels = positionOffsetPixels;
        // The current page gets 1 - offset, the next page gets offset, and every other page gets
        // 0. For example, position 2 at offset 0.3 gives title 2 a fraction of 0.7 and title 3 a
        // fraction of 0.3.
        for (int i = 0; i < mTitles.size(); i++) {
            float fraction = 0f;
            if (i == position) {
                fraction = 1f - positionOffset;
            } else if (i == position + 1) {
                fraction = positionOffset;
            }
            mTitles.get(i).setSelectedFraction(fraction);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitle(position, positionOffset);
    }

    public void onPageSelected(int position) {
        mSelectedIndex = position;
        // 滑动中由 onPageScrolled 逐步改变，静止时（如无动画切换）直接选中
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            selectFully(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        // Returning to idle forces the selected page to full selection, clearing any fraction left
        // over from the last scroll frame.
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            selectFully(mSelectedIndex);
        }
    }

    private void selectFully(int index) {
        // A rest position: offset 0 gives the title a fraction of 1 and every other title 0.
        onPageScrolled(index, 0f, 0);
    }

    /**
     * 非平分模式下，让当前标题尽量处于可见区域中间
     */
    private void scrollToTitle(int position, float offset) {
        // Adjust mode fits every title on screen, so nothing scrolls. The call is also skipped
        // before the first build and for positions outside the row.
        if (mAdjustMode || mScrollView == null || position < 0 || position >= mTitleContainer.getChildCount()) {
            return;
        }
        View current = mTitleContainer.getChildAt(position);
        // The target centre moves from this title's centre towards the next one's. Centres 300 and
        // 420 at offset 0.25 give 330, and a 200-wide scroll view then scrolls to 330 - 100 = 230.
        float center = current.getLeft() + current.getWidth() / 2f;
        if (position + 1 < mTitleContainer.getChildCount()) {
            View next = mTitleContainer.getChildAt(position + 1);
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * offset;
        }
        mScrollView.scrollTo((int) (center - mScrollView.getWidth() / 2f), 0);
    }
}
