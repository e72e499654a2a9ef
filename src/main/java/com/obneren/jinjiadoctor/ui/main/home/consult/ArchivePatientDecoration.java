/*
 * Draws a vertical timeline beside a grouped RecyclerView. Each group header gets a filled colored
 * disc with its label centered inside it. Each child gets a hollow node on the line, a date to its
 * left, and a colored outline around the item with a notch pointing at the node. getItemOffsets
 * reserves the left column and gaps that onDraw then paints into, and both ask the adapter whether
 * a position is a header or a child. onDraw paints beneath the item views and reuses one mPaint,
 * so every branch sets its color before drawing.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.util.UIUtils;

public class ArchivePatientDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gray used by mLinePaint for the timeline segments and the date text.
     */
    private int textColor = 0xff888888;
    private int changeColor = 0xff32d381;

    private Paint mPaint = new Paint();
    /**
     * Its color is set only here, so the timeline and dates stay gray while mPaint switches colors
     * per item.
     */
    private Paint mLinePaint;

    private int leftDivider;
    private int topDivider;
    private int headrRadius;
    private int mNodeRadius;

    public ArchivePatientDecoration(Context context) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(changeColor);
        mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_title));

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(textColor);
        mLinePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_normal));

        topDivider = UIUtils.dp2px(context, 25f);
        headrRadius = UIUtils.dp2px(context, 30f);
        mNodeRadius = UIUtils.dp2px(context, 6f);

        // Width of the timeline column, 18% of screen width; on a 1080px-wide screen this is 194px
        // (194.4 truncated).
        leftDivider = (int) (0.18 * UIUtils.getScreenWidth(context));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast ties this decoration to that adapter type; any other adapter throws
        // ClassCastException here and in onDraw.
        ArchivesPatientActivity.ExpandableAdapter adapter = (ArchivesPatientActivity.ExpandableAdapter) parent.getAdapter();

        int position = parent.getChildAdapterPosition(view);
        int type = adapter.judgeType(position);
        if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
            outRect.set(0, 0, topDivider / 2, 0);
        } else {
            // Children are shifted right by the timeline column plus half the header radius and
            // get topDivider above them, leaving room for the node, the date and the outline's
            // notch; headers only get a right inset.
            outRect.set(leftDivider + headrRadius / 2, topDivider, topDivider / 2, 0);
        }

        if (adapter.isLastItem(position)) {
            // Items the adapter reports as last get half a gap below, so their outline's bottom
            // edge has space under it.
            outRect.bottom = topDivider / 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        ArchivesPatientActivity.ExpandableAdapter adapter = (ArchivesPatientActivity.ExpandableAdapter) parent.getAdapter();

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);//获取在父布局中的位置
            int type = adapter.judgeType(position);


            if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                mPaint.setColor(0xffc15c3e);
                // Uses the same x formula as the child branch, so the disc and the nodes sit on
                // one vertical line; centerY puts the disc's bottom on the header's bottom.
                float centerX = parent.getPaddingLeft() + leftDivider + headrRadius / 2 - mNodeRadius * 4 -1 ;
                float centerY = view.getBottom() - headrRadius;
                // The gray segment starts well above the header and ends at the disc's top,
                // joining the disc to the line above it.
                canvas.drawLine(centerX, view.getTop() - headrRadius * 2 - topDivider, centerX, centerY - headrRadius, mLinePaint);
                canvas.drawCircle(centerX, centerY, headrRadius, mPaint);
                mPaint.setColor(Color.WHITE);

                String head = adapter.getHeadForPosition(position);

                // 文字居中绘制在圆内
                Rect bounds = new Rect();
                mPaint.getTextBounds(head, 0, head.length(), bounds);
                // bounds.top is negative, so height minus bottom equals -top; a baseline of
                // centerY - height/2 - top puts the text's top edge at centerY - height/2,
                // centering it vertically.
                int baseX = bounds.height() - bounds.bottom;
                int fixHeight = bounds.height();
                canvas.drawText(head, centerX - mPaint.measureText(head) / 2, baseX + centerY - fixHeight / 2, mPaint);
            } else {
                ArchivesPatientActivity.ChildEntity childEntity = adapter.getChildForPosition(position);
                if(TextUtils.equals(childEntity.type,"self_diagnosis")){
                    mPaint.setColor(0xff32d381);
                }else if(TextUtils.equals(childEntity.type,"constitution")) {
                    mPaint.setColor(0xfff6a623);
                }else {
                    mPaint.setColor(0xff20a0ff);
                }
                float top = view.getTop() - topDivider;
                float left = parent.getPaddingLeft();
                float right = parent.getWidth() - parent.getPaddingRight();
                float bottom = view.getBottom();

                float centerX = left + leftDivider + headrRadius / 2 - mNodeRadius * 4-1 ;
                // Adding half the gap back to the midpoint of gap plus item gives the midpoint of
                // the item itself.
                float centerY = top + (bottom - top) / 2 + topDivider / 2;


                // The line is split around the node so it does not cross the hollow circle.
                canvas.drawLine(centerX, top, centerX, centerY - mNodeRadius, mLinePaint);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, mNodeRadius, mPaint);
                // Restores a filled style so the next header disc is filled rather than outlined.
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawLine(centerX, centerY + mNodeRadius, centerX, bottom, mLinePaint);

                // The outline is drawn as separate segments; its left edge is broken at node
                // height by two diagonals meeting at three node radii, forming a notch that points
                // at the node.
                canvas.drawLine(centerX + mNodeRadius*4, view.getTop() , centerX + mNodeRadius*4, centerY - mNodeRadius, mPaint);
                canvas.drawLine(centerX + mNodeRadius*4, view.getTop() , view.getRight(), view.getTop(), mPaint);

                canvas.drawLine(centerX + mNodeRadius*4, centerY - mNodeRadius, centerX + mNodeRadius*3,centerY , mPaint);

                canvas.drawLine(centerX + mNodeRadius*3, centerY, centerX + mNodeRadius*4,centerY + mNodeRadius , mPaint);
                canvas.drawLine(centerX + mNodeRadius*4, centerY + mNodeRadius, centerX + mNodeRadius*4,view.getBottom() , mPaint);
                canvas.drawLine(centerX + mNodeRadius*4, view.getBottom(), view.getRight(), view.getBottom(), mPaint);
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), mPaint);

                Rect bounds = new Rect();
                mLinePaint.getTextBounds(childEntity.created_time, 0, childEntity.created_time.length(), bounds);
                int baseX = bounds.height() - bounds.bottom;
                int fixHeight = bounds.height();

                float length= mLinePaint.measureText(childEntity.created_time);

                // The date is centered at half of centerX, midway between the canvas edge and the
                // timeline, and vertically on the node using the header's baseline formula.
                canvas.drawText(childEntity.created_time, (centerX -length)/ 2, baseX + centerY - fixHeight / 2, mLinePaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // No overlay is drawn; all decoration is painted beneath the items in onDraw.
        super.onDrawOver(canvas, parent, state);
    }


}
