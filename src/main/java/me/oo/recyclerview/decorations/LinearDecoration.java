/*
 * Adds a divider of mSize px after every item except the last: below each item in vertical lists,
 * to the right in horizontal ones. hasDivider decides this for each view in both getItemOffsets
 * and onDraw, so the space reserved and the line drawn always match. The one-argument constructor
 * uses a 1px light-gray default color.
 */
package me.oo.recyclerview.decorations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <pre>
 *           : 线性列表的分割线，画在每一行之后（最后一行除外）
 * </pre>
 */
public class LinearDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_COLOR = 0xFFE5E5E5;
    private static final int DEFAULT_SIZE = 1;

    /**
     * Only VERTICAL is checked; any other value is treated as horizontal.
     */
    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    /**
     * 1px 浅灰色分割线
     *
     * @param orientation LinearLayoutManager.VERTICAL / HORIZONTAL
     */
    public LinearDecoration(int orientation) {
        this(DEFAULT_COLOR, DEFAULT_SIZE, orientation);
    }

    /**
     * @param color       分割线颜色，透明色只留间距不画线
     * @param size        分割线粗细（px）
     * @param orientation LinearLayoutManager.VERTICAL / HORIZONTAL
     */
    public LinearDecoration(int color, int size, int orientation) {
        mOrientation = orientation;
        mSize = size;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isVertical() {
        return mOrientation == LinearLayoutManager.VERTICAL;
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0–3 get a divider and position 4 does not. A view with
        // NO_POSITION, such as one being removed, gets none either.
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            // Offsets are reset explicitly so a reused Rect carries no stale inset.
            outRect.set(0, 0, 0, 0);
        } else if (isVertical()) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (Color.alpha(mPaint.getColor()) == 0) {
            return;
        }
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (isVertical()) {
                // The line starts below the child's bottom margin, follows its translation, and
                // spans the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mSize, mPaint);
            } else {
                // Horizontal case: the line starts after the child's right margin and runs the
                // parent's height inside its padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + mSize,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
