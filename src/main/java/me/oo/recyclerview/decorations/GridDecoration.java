/*
 * Gives every item a gap of mSize px on its right and bottom. onDraw fills those gaps with the
 * paint color underneath the items.
 */
package me.oo.recyclerview.decorations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <pre>
 *           : 网格间隔，每个格子右边和下边各留 size 的间隔并用 color 填充
 * </pre>
 */
public class GridDecoration extends RecyclerView.ItemDecoration {
    private final int mSize;
    private final Paint mPaint = new Paint();

    /**
     * @param size  间隔大小（px）
     * @param color 间隔颜色，透明色只留间隔不画
     */
    public GridDecoration(int size, int color) {
        mSize = size;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The inset is the same for every item, the last column and row included, so a gap also
        // appears at the right and bottom edges.
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A fully transparent color keeps the gaps but skips drawing.
        if (Color.alpha(mPaint.getColor()) == 0) {
            return;
        }
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            // Edges include margins and translation, so the fill follows items while they animate.
            int left = child.getLeft() - params.leftMargin + tx;
            int top = child.getTop() - params.topMargin + ty;
            int right = child.getRight() + params.rightMargin + tx;
            int bottom = child.getBottom() + params.bottomMargin + ty;
            // 右边一条（含右下角），下边一条
            c.drawRect(right, top, right + mSize, bottom + mSize, mPaint);
            c.drawRect(left, bottom, right, bottom + mSize, mPaint);
        }
    }
}
