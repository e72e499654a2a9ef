/*
 * Adds a title band above header cells of a grid list of JSON rows. getItemOffsets leaves
 * titleHeight of space above each cell of view type 0 whose row has isHeader true. onDraw fills
 * that space with a band and, in the first column only, the row's tag text. The view type comes
 * from the RecyclerView's adapter while the rows come from the adapter passed in, and both are
 * read at the same adapter position, so their positions must line up. Positions past the end of
 * the row list get no offset and no band, and the layout manager must be a GridLayoutManager.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.List;

import me.oo.recyclerview.CommonAdapter;

public class ArchiveInfoDecoration extends RecyclerView.ItemDecoration {
    /**
     * Source of the rows. Each row read here needs a boolean isHeader, and header rows need a
     * string tag.
     */
    private  CommonAdapter<JsonObject> mAdapter;

    private Paint mPaint;
    /**
     * Band behind each title. The size set in the constructor is replaced by the bounds set in
     * onDraw.
     */
    private GradientDrawable mBackgroundDrawable;

    /**
     * 32dp in px, the height of the space and band above each header cell.
     */
    private int titleHeight;
    /**
     * 1dp in px, used only as the drawable's starting width.
     */
    private int dividerHeight;
    private int leftMargin;

    public ArchiveInfoDecoration(Context context, CommonAdapter<JsonObject> adapter) {
        mAdapter = adapter;

        titleHeight = (int) UIUtils.dp2px(context, 32);
        dividerHeight = (int) UIUtils.dp2px(context, 1);
        leftMargin = (int) UIUtils.dp2px(context, 20);

        mBackgroundDrawable = new GradientDrawable();
        mBackgroundDrawable.setColor(0xff0000ff);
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
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();



        // Only type-0 cells are sized here. Other types keep the zero insets from the super call.
        if (adapter.getItemViewType(position) == 0) {
            List<JsonObject> data = mAdapter.getDataList();
            if (position < data.size()) {
                JsonObject object = data.get(position);
                if (object.get("isHeader").getAsBoolean()) {
                    outRect.set(0, titleHeight, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();

        List<JsonObject> data = mAdapter.getDataList();
        int dataSize = data.size();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            // Column of this cell. Only column 0 draws the tag, so a row of several header cells
            // shows the text once.
            int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);

            KLog.i(spanIndex);
            // 如果是头部，绘制标题栏
            if (adapter.getItemViewType(position) == 0 && position < dataSize) {
                JsonObject object = data.get(position);
                if (object.get("isHeader").getAsBoolean()) {
                    // The band spans the list's inner width rather than just the cell, so every
                    // header cell in a row draws the same band.
                    mBackgroundDrawable.setBounds(parent.getPaddingLeft(), child.getTop() - titleHeight,
                            parent.getWidth() - parent.getPaddingRight(), child.getTop());
                    mBackgroundDrawable.draw(c);
                    if (spanIndex == 0) {
                        String text = data.get(position).get("tag").getAsString();
                        Rect bounds = new Rect();
                        mPaint.getTextBounds(text, 0, text.length(), bounds);
                        // The baseline sits half the text height below the middle of the band.
                        // With titleHeight 96 and text height 30, it lands 33px above the cell's
                        // top.
                        int y = child.getTop() - titleHeight / 2 + bounds.height() / 2;
                        c.drawText(text, parent.getPaddingLeft(), y, mPaint);
                    }
                }
            }
        }
    }
}
