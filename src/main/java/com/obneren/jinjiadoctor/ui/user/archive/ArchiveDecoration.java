/*
 * Draws a vertical timeline in the left gutter of a grouped list whose adapter must be
 * ArchivesFragment.ExpandableAdapter. getItemOffsets reserves the gutter and the gaps, and onDraw
 * paints into that space, so the numbers in both methods must stay in step. leftX, the timeline's
 * x, sits 4 node radii plus 1px left of where child items start. Each header gets a large filled
 * circle with its text on the line. Each child item gets a hollow node, its created_time in the
 * gutter, and a frame with a notch pointing at the node. mPaint's color is set again before each
 * item is drawn.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.util.UIUtils;

public class ArchiveDecoration extends RecyclerView.ItemDecoration {
    /**
     * Color of mLinePaint, used for the timeline lines and the created_time text.
     */
    private int textColor = 0xff888888;
    /**
     * Starting color of mPaint, also reused for child items whose type is self_diagnosis.
     */
    private int changeColor = 0xff32d381;

    /**
     * 25dp in px, the gap above each child item. Half of it is the right inset of every item and
     * the bottom inset of the last one.
     */
    private int topDivider;
    /**
     * 30dp in px, the radius of each header circle. Half of it is added to the children's left
     * inset.
     */
    private int headrRadius;
    /**
     * 6dp in px, the radius of the hollow node and the unit for the frame's notch, which runs
     * between 4 and 3 radii right of leftX.
     */
    private int mNodeRadius;
    /**
     * 18% of the screen width, truncated; a 1080px screen gives 194. This is most of the left
     * gutter.
     */
    private int leftDivider;

    /**
     * Draws the timeline and created_time at text size sp_normal.
     */
    private Paint mLinePaint;
    /**
     * Draws header circles, header text and child frames. Its color is changed per item in onDraw.
     */
    private Paint mPaint;

    public ArchiveDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(changeColor);
        mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_title));

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(textColor);
        mLinePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_normal));

        topDivider = (int) UIUtils.dp2px(context, 25);

        headrRadius = (int) UIUtils.dp2px(context, 30);
        mNodeRadius = (int) UIUtils.dp2px(context, 6);

        leftDivider = (int) (UIUtils.getScreenWidth(context) * 0.18);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Throws ClassCastException if the RecyclerView holds any other adapter type.
        ArchivesFragment.ExpandableAdapter adapter = (ArchivesFragment.ExpandableAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        int type = adapter.judgeType(position);

        if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
            outRect.set(0, 0, topDivider / 2, 0);
        } else {
            outRect.set(leftDivider + headrRadius / 2, topDivider, topDivider / 2, 0);
        }
        // 当前position是最后一项的时候，在底部留出高度为topDivider一半的分割线
        if (adapter.isLastItem(position)) {
            outRect.bottom = topDivider / 2;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        ArchivesFragment.ExpandableAdapter adapter = (ArchivesFragment.ExpandableAdapter) parent.getAdapter();



        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int type = adapter.judgeType(position);
            if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                mPaint.setColor(0xffc15c3e);
                // This is the same x as for child items, so header circles sit on the timeline.
                // With padding 0, leftDivider 194, headrRadius 90 and node radius 18, it is 194 +
                // 45 - 72 - 1 = 166.
                float leftX =  leftDivider + headrRadius / 2 + parent.getPaddingLeft() - mNodeRadius * 4 - 1;
                // The circle's center is one radius above the header's bottom, so the circle
                // touches that bottom edge.
                float deleteY = child.getBottom() - headrRadius;
                // The line starts two radii plus topDivider above the header's top, reaching into
                // the space above, and stops at the circle's top edge.
                c.drawLine(leftX, child.getTop() - headrRadius * 2 - topDivider, leftX, deleteY - headrRadius, mLinePaint);
                c.drawCircle(leftX, deleteY, headrRadius, mPaint);

                // White for the header text. The next item sets mPaint's color again before it
                // draws.
                mPaint.setColor(0xffffffff);
                String text = adapter.getHeadForPosition(position);
                Rect bounds = new Rect();
                mPaint.getTextBounds(text, 0, text.length(), bounds);
                // bounds.top is negative, so height - bottom is the distance from the baseline up
                // to the top of the text. The baseline below therefore puts the middle of the text
                // bounds on deleteY.
                int height = bounds.height() - bounds.bottom;
                c.drawText(text, leftX - mPaint.measureText(text) / 2, deleteY + height - bounds.height() / 2, mPaint);
            } else {
                // The frame color comes from entity.type. self_diagnosis and constitution have
                // their own colors, and any other type, null included, uses the default.
                ArchivesFragment.ChildEntity entity = adapter.getChildForPosition(position);
                if (TextUtils.equals(entity.type, "self_diagnosis")) {
                    mPaint.setColor(changeColor);
                } else if (TextUtils.equals(entity.type, "constitution")) {
                    mPaint.setColor(0xfff6a623);
                } else {
                    mPaint.setColor(0xff20a0ff);
                }



                // top includes the topDivider gap above the child, so the timeline runs unbroken
                // between items.
                float top = child.getTop() - topDivider;
                float left = parent.getPaddingLeft();

                float bottom = child.getBottom();
                float right = parent.getWidth() - parent.getPaddingRight();
                float leftX =  leftDivider + headrRadius / 2 + left - mNodeRadius * 4 - 1;
                // This reduces to the child's vertical center. For example, a child from 100 to
                // 300 with an 80px topDivider gives top 20, then 20 + 140 + 40 = 200.
                float deleteY = top + (bottom - top) / 2 + topDivider / 2;

                // 左侧上部分线
                c.drawLine(leftX, top, leftX, deleteY - mNodeRadius, mLinePaint);

                // STROKE gives the hollow node. The style is then set to FILL_AND_STROKE, so
                // header circles drawn later stay filled.
                mPaint.setStyle(Paint.Style.STROKE);
                // 左侧中部空心圆点
                c.drawCircle(leftX, deleteY, mNodeRadius, mPaint);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                // 左侧下部分线
                c.drawLine(leftX, deleteY + mNodeRadius, leftX, bottom, mLinePaint);



                // 画直线
                c.drawLine(leftX + mNodeRadius * 4, child.getTop(), leftX + mNodeRadius * 4, deleteY - mNodeRadius, mPaint);
                // Top edge of the frame. Together with the left segment above, it starts at leftX
                // + 4 radii, 1px left of where the child begins.
                c.drawLine(leftX + mNodeRadius * 4, child.getTop(), child.getRight(), child.getTop(), mPaint);

                // 画弧线
                c.drawLine(leftX + mNodeRadius * 4, deleteY -mNodeRadius, leftX + mNodeRadius * 3, deleteY, mPaint);
                // The two segments form a V pointing left, with its tip at deleteY, 3 radii right
                // of leftX.
                c.drawLine(leftX + mNodeRadius * 3, deleteY, leftX + mNodeRadius * 4, deleteY + mNodeRadius, mPaint);

                // 画直线
                c.drawLine(leftX + mNodeRadius * 4, deleteY + mNodeRadius, leftX + mNodeRadius * 4, child.getBottom(), mPaint);
                // The bottom and right edges close the frame along the child's own bounds.
                c.drawLine(leftX + mNodeRadius * 4, child.getBottom(), child.getRight(), child.getBottom(), mPaint);
                c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);



                Rect bounds = new Rect();
                // created_time is measured with mLinePaint and must not be null.
                mLinePaint.getTextBounds(entity.created_time, 0, entity.created_time.length(), bounds);
                int height = bounds.height() - bounds.bottom;
                float width = mLinePaint.measureText(entity.created_time);
                // x = (leftX - width) / 2 centers the date between canvas x 0 and the timeline.
                // The baseline uses the same centering as the header text.
                c.drawText(entity.created_time, (leftX - width) / 2, deleteY + height - bounds.height() / 2, mLinePaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
