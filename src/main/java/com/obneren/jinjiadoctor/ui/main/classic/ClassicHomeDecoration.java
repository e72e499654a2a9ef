/*
 * Draws grouped sections for a list of JsonObject rows taken from a ClassicAdapter. sort marks
 * each row whose TYPE_TITLE differs from the row before it with IS_HEADER. getItemOffsets then
 * reserves a 32dp band above header rows and 1dp below every row, and onDraw paints the gray band
 * with the group title and a 1dp divider into that space. sort must run on the adapter's current
 * data before layout or drawing, because both read IS_HEADER from every row, and a row without it
 * makes get return null.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.List;

public class ClassicHomeDecoration extends RecyclerView.ItemDecoration {

    /**
     * Property names written into and read from each row's JsonObject.
     */
    public static final String IS_HEADER = "isHeader";
    public static final String TYPE_TITLE = "typeTitle";

    private int titleHeight;
    private int dividerHeight;
    private int leftMargin;
    private ClassicAdapter mAdapter;
    private GradientDrawable mDividerDrawable;
    private GradientDrawable mBackgroundDrawable;
    private Paint mPaint;

    public ClassicHomeDecoration(Context context, ClassicAdapter mAdapter) {
        this.mAdapter = mAdapter;
        this.titleHeight = UIUtils.dp2px(context, 32);
        this.dividerHeight = UIUtils.dp2px(context, 1);
        leftMargin = UIUtils.dp2px(context, 20);
        mDividerDrawable = new GradientDrawable();
        mDividerDrawable.setColor(0xFFF5F5F5);
        // setSize only gives the drawables an intrinsic size; onDraw sets explicit bounds before
        // every draw, so these sizes do not decide where they appear.
        mDividerDrawable.setSize(dividerHeight, dividerHeight);
        mBackgroundDrawable = new GradientDrawable();
        mBackgroundDrawable.setColor(0xFFF5F5F5);
        mBackgroundDrawable.setSize(dividerHeight, titleHeight);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF9C9C9C);
        mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_normal));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A child being removed reports position -1, so the range check skips it, along with any
        // position past the current data list.
        int position = parent.getChildAdapterPosition(view);
        List<JsonObject> dataList = mAdapter.getDataList();
        if (position >= 0 && position < dataList.size()) {
            if (dataList.get(position).get(IS_HEADER).getAsBoolean()) {
                // A header row is pushed down by titleHeight to leave room for the band, and every
                // row gets dividerHeight at the bottom for its divider.
                outRect.set(0, titleHeight, 0, dividerHeight);
            } else {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        List<JsonObject> dataList = mAdapter.getDataList();
        int size = dataList.size();
        // Only the attached children are visited, so drawing cost grows with what is on screen,
        // not with the list size.
        int j = parent.getChildCount();
        for (int i = 0; i < j; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position >= 0 && position < size) {
                if (dataList.get(position).get(IS_HEADER).getAsBoolean()) {
                    // The band fills the titleHeight gap left above the child, spanning the width
                    // inside the parent's padding.
                    mBackgroundDrawable.setBounds(parent.getPaddingLeft(), child.getTop() - titleHeight,
                            parent.getWidth() - parent.getPaddingRight(), child.getTop());
                    mBackgroundDrawable.draw(c);
                    mDividerDrawable.setBounds(parent.getPaddingLeft(), child.getBottom(),
                            parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight);
                    mDividerDrawable.draw(c);
                    String tag = dataList.get(position).get(TYPE_TITLE).getAsString();
                    Rect rect = new Rect();
                    mPaint.getTextBounds(tag, 0, tag.length(), rect);
                    // The baseline sits at the band's middle plus half the text height. Example:
                    // with titleHeight 96px and text bounds 30px tall, the baseline is child top -
                    // 48 + 15 = child top - 33.
                    c.drawText(tag, parent.getPaddingLeft() + leftMargin,
                            child.getTop() - titleHeight / 2 + rect.height() / 2, mPaint);
                } else {
                    mDividerDrawable.setBounds(parent.getPaddingLeft(), child.getBottom(),
                            parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight);
                    mDividerDrawable.draw(c);
                }
            }
        }
    }

    /**
     * Keeps the row order and only sets flags: the first row, and any row whose TYPE_TITLE differs
     * from the previous one, becomes a header. Example: titles A, A, B, A give true, false, true,
     * true, so equal titles that are not next to each other get separate headers. An empty list
     * leaves the loop unentered, and every row must have TYPE_TITLE.
     */
    public void sort() {
        List<JsonObject> dataList = mAdapter.getDataList();
        int j = dataList.size();
        for (int i = 0; i < j; i++) {
            JsonObject object = dataList.get(i);
            if (i == 0) {
                object.addProperty(IS_HEADER, true);
            } else {
                if (TextUtils.equals(object.get(TYPE_TITLE).getAsString(), dataList.get(i - 1).get(TYPE_TITLE).getAsString())) {
                    object.addProperty(IS_HEADER, false);
                } else {
                    object.addProperty(IS_HEADER, true);
                }
            }
        }
    }

}
