/*
 * Spaces grid cells evenly and paints the gaps in one color. Each item is offset by about half the
 * space on every side, and onDraw fills a rectangle covering the item plus those offsets before
 * the items themselves are drawn.
 */
package com.obneren.jinjiadoctor.ui.main.home.constitution;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 格子之间留出 space 宽的间隔，并用 color 填充
 */
public class ConstitutionDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    private Paint mPaint;

    public ConstitutionDecoration(int space, int color) {
        mSpace = space;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Odd spaces are split unevenly so no pixel is lost. Space 5 gives half = 2, so left and
        // top get 2 and right and bottom get 3, and neighbouring cells end up 3 + 2 = 5 apart.
        int half = mSpace / 2;
        outRect.set(half, half, mSpace - half, mSpace - half);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int half = mSpace / 2;
        // Only attached children are covered. Each rect matches getItemOffsets exactly, and the
        // child views drawn on top hide its middle, which leaves the color showing in the gaps.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - half, child.getTop() - half,
                    child.getRight() + mSpace - half, child.getBottom() + mSpace - half, mPaint);
        }
    }
}
