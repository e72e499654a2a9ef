/*
 * Draws a rounded bar along the bottom edge that slides and resizes between titles as pages
 * scroll, optionally blending colours. onTitlesLaidOut stores the title and content bounds.
 * onPageScrolled interpolates the bar's edges between the current and next title, and its colour
 * between their assigned colours, then asks for a redraw. lineX picks each title's edges by mode,
 * and onDraw only paints the stored rectangle. Nothing is drawn until bounds and at least one
 * colour have been set.
 */
package me.oo.indicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.oo.indicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * 标题下方的一条直线，随页面滑动在标题间移动
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /**
     * 线与整个标题等宽
     */
    public static final int MODE_MATCH_EDGE = 0;
    /**
     * 线与标题文字等宽
     */
    public static final int MODE_WRAP_CONTENT = 1;
    /**
     * 线为固定宽度
     */
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private final RectF mLineRect = new RectF();
    private List<Rect> mTitleBounds = new ArrayList<>();
    private List<Rect> mContentBounds = new ArrayList<>();
    /**
     * Null until setColors is called; while it is null or empty, onDraw draws nothing.
     */
    private int[] mColors;
    private int mMode = MODE_MATCH_EDGE;
    private final float mLineHeight;
    private final float mLineWidth;

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        // A bar 3dp high, and 20dp wide in exact mode, converted to pixels once with the screen
        // density.
        mLineHeight = 3 * density;
        mLineWidth = 20 * density;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
        invalidate();
    }

    /**
     * 一个颜色时线始终为此色；多个颜色时依次对应各标题，滑动中渐变
     */
    public void setColors(int... colors) {
        mColors = colors;
        invalidate();
    }

    @Override
    public void onTitlesLaidOut(List<Rect> titleBounds, List<Rect> contentBounds) {
        mTitleBounds = titleBounds;
        mContentBounds = contentBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleBounds.isEmpty()) {
            return;
        }
        // Clamps the position into the title range. The last title's next title is itself, so
        // scrolling past it leaves the bar in place: with 3 titles, position 5 gives current 2 and
        // next 2.
        int current = Math.max(0, Math.min(position, mTitleBounds.size() - 1));
        int next = Math.min(current + 1, mTitleBounds.size() - 1);
        float[] from = lineX(current);
        float[] to = lineX(next);
        float left = from[0] + (to[0] - from[0]) * positionOffset;
        float right = from[1] + (to[1] - from[1]) * positionOffset;
        // The bar fills the bottom mLineHeight pixels of this view; the navigator lays the view
        // over the whole title row.
        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());

        if (mColors != null && mColors.length > 0) {
            // Colours cycle by index. With two colours, current 2 and next 3 blend from colour 0
            // to colour 1.
            int fromColor = mColors[current % mColors.length];
            int toColor = mColors[next % mColors.length];
            mPaint.setColor((Integer) mEvaluator.evaluate(positionOffset, fromColor, toColor));
        }
        invalidate();
    }

    /**
     * 按模式求第 index 个标题下线的左右位置
     */
    private float[] lineX(int index) {
        // Wrap-content mode uses the centred content bounds, and the other two modes use the whole
        // title.
        Rect bounds = mMode == MODE_WRAP_CONTENT ? mContentBounds.get(index) : mTitleBounds.get(index);
        if (mMode == MODE_EXACTLY) {
            // A fixed width centred on the title: at density 3 the width is 60px, so a title
            // spanning 100..220 gives a bar from 130 to 190.
            float center = bounds.exactCenterX();
            return new float[]{center - mLineWidth / 2, center + mLineWidth / 2};
        }
        return new float[]{bounds.left, bounds.right};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitleBounds.isEmpty() || mColors == null || mColors.length == 0) {
            return;
        }
        // A corner radius of half the height gives fully rounded ends.
        float radius = mLineHeight / 2;
        canvas.drawRoundRect(mLineRect, radius, radius, mPaint);
    }
}
