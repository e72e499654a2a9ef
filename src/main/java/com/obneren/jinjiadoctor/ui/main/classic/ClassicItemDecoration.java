/*
 * Draws group headers and row dividers for a RecyclerView whose data rows are PinyinTag items.
 * sort() orders the adapter's list by tag, with "#" last, and flags the first row of each tag run
 * as a header. getItemOffsets then reserves a band above header rows and a gap under every data
 * row, and onDraw paints those reserved areas and writes the tag inside the band. Call sort()
 * after the list changes and before layout, since both other methods read the header flags it
 * sets.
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

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.PinyinTag;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.oo.recyclerview.CommonAdapter;

public class ClassicItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap under each data row, 1 dp in pixels, which mDividerDrawable fills in onDraw.
     */
    private int dividerHeight;
    /**
     * Height of the band reserved above each header row, 32 dp in pixels; getItemOffsets and
     * onDraw must use the same value so the band and text land in the reserved space.
     */
    private int titleHeight;
    /**
     * Horizontal inset of the tag text from the parent's left padding.
     */
    private int leftMargin;
    private Paint mPaint;
    private GradientDrawable mDividerDrawable;
    private GradientDrawable mBackgroundDrawable;
    /**
     * Source of the rows; positions from the RecyclerView index straight into its data list, so
     * its order and header flags decide every offset and drawing.
     */
    private CommonAdapter<? extends PinyinTag> mAdapter;

    public ClassicItemDecoration(Context context, CommonAdapter<? extends PinyinTag> adapter) {
        mAdapter = adapter;
        titleHeight = UIUtils.dp2px(context, 32);
        dividerHeight = UIUtils.dp2px(context, 1);
        leftMargin = UIUtils.dp2px(context, 20);
        mDividerDrawable = new GradientDrawable();
        mDividerDrawable.setColor(0xfff5f5f5);
        mDividerDrawable.setSize(dividerHeight, dividerHeight);
        mBackgroundDrawable = new GradientDrawable();
        mBackgroundDrawable.setColor(0xfff5f5f5);
        mBackgroundDrawable.setSize(dividerHeight, titleHeight);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xff9c9c9c);
        mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_normal));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Only view type 0 rows inside the data list are decorated; other rows, such as any past
        // the end of the list, keep zero offsets.
        if (adapter.getItemViewType(position) == 0) {
            List<? extends PinyinTag> dataList = mAdapter.getDataList();
            if (position < dataList.size()) {
                if (dataList.get(position).isHeader()) {
                    // Header rows reserve titleHeight above for the band and dividerHeight below
                    // for the divider.
                    outRect.set(0, titleHeight, 0, dividerHeight);
                } else {
                    outRect.set(0, 0, 0, dividerHeight);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        List<? extends PinyinTag> dataList = mAdapter.getDataList();
        int itemCount = dataList.size();
        int childCount = parent.getChildCount();
        // Walks only the attached children, drawing into the space each one got from
        // getItemOffsets.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (adapter.getItemViewType(position) == 0) {
                if (position < itemCount) {
                    if (dataList.get(position).isHeader()) {
                        // The band fills the titleHeight gap directly above the header's top and
                        // spans the width between the parent's paddings.
                        mBackgroundDrawable.setBounds(parent.getPaddingLeft(), child.getTop() - titleHeight, parent.getWidth() - parent.getPaddingRight(), child.getTop());
                        mBackgroundDrawable.draw(c);
                        mDividerDrawable.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight);
                        mDividerDrawable.draw(c);
                        String tag = dataList.get(position).getTag();
                        Rect rect = new Rect();
                        mPaint.getTextBounds(tag, 0, tag.length(), rect);
                        // The baseline sits at the band's middle plus half the measured text
                        // height, which roughly centres the glyphs: with titleHeight 64 px and
                        // text bounds 20 px high, the baseline is child top − 32 + 10 = child top
                        // − 22.
                        c.drawText(tag, parent.getPaddingLeft() + leftMargin, child.getTop() - titleHeight / 2 + rect.height() / 2, mPaint);
                    } else {
                        mDividerDrawable.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight);
                        mDividerDrawable.draw(c);
                    }
                }
            }
        }
    }


    public void sort() {
        // "#" tags go to the end, the rest in tag order
        Collections.sort(mAdapter.getDataList(), new Comparator<PinyinTag>() {
            @Override
            public int compare(PinyinTag o1, PinyinTag o2) {
                if ("#".equals(o1.getTag())) {
                    return "#".equals(o2.getTag()) ? 0 : 1;
                } else if ("#".equals(o2.getTag())) {
                    return -1;
                } else {
                    // Tags other than "#" go through String.compareTo, so they must be non-null; a
                    // "#" tag never reaches this line.
                    return o1.getTag().compareTo(o2.getTag());
                }
            }
        });

        List<? extends PinyinTag> dataList = mAdapter.getDataList();
        int itemCount = dataList.size();

        // After sorting, a row is a header when it is first or when its tag differs from the
        // previous row's: tags [B, A, #, A] sort to [A, A, B, #] with headers true, false, true,
        // true. Every row's flag is rewritten, so flags left from an earlier order are cleared. No
        // adapter notification is sent here.
        for (int i = 0; i < itemCount; i++) {
            PinyinTag pinyinTag = dataList.get(i);
            if (i == 0) {
                pinyinTag.setHeader(true);
            } else {
                if (!TextUtils.equals(pinyinTag.getTag(), dataList.get(i - 1).getTag())) {
                    pinyinTag.setHeader(true);
                } else {
                    pinyinTag.setHeader(false);
                }
            }
        }
    }
}
