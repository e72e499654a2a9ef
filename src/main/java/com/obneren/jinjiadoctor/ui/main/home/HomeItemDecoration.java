/*
 * Draws grouped section headers and row dividers for a RecyclerView whose rows are the JsonObjects
 * in the adapter's data list. sort() must run after the list is filled: it marks each row's
 * isHeader flag, true when the row is first or its typeTitle differs from the row before.
 * getItemOffsets then reserves a title band above header rows and a divider gap under every row,
 * and onDraw paints the band, the title text and the dividers into those gaps. Each row must carry
 * both properties before layout and drawing read them.
 */
package com.obneren.jinjiadoctor.ui.main.home;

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

public class HomeItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Keys written into each row object: isHeader by sort(), typeTitle by the code that builds the
     * list; both are read back here during layout and drawing.
     */
    public static final String IS_HEADER = "isHeader";
    public static final String TYPE_TITLE = "typeTitle";
    private int titleHeight;
    private int dividerHeight;
    private int leftMargin;
    private GradientDrawable mDividerDrawable;
    private GradientDrawable mBackgroundDrawable;
    private Paint mPaint;
    private HomeAdapter mAdapter;

    public HomeItemDecoration(Context context, HomeAdapter adapter) {
        mAdapter = adapter;
        titleHeight = UIUtils.dp2px(context, 32);
        dividerHeight = UIUtils.dp2px(context, 1);
        leftMargin = UIUtils.dp2px(context, 20);

        mDividerDrawable = new GradientDrawable();
        mDividerDrawable.setColor(0xFFF5F5F5);
        // Both drawables share one fill colour; their intrinsic sizes are set, but onDraw replaces
        // the bounds on every pass, so what is drawn depends on those bounds.
        mDividerDrawable.setSize(dividerHeight, dividerHeight);
        mBackgroundDrawable = new GradientDrawable();
        mBackgroundDrawable.setColor(0xFFF5F5F5);
        mBackgroundDrawable.setSize(dividerHeight, titleHeight);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF9C9C9C);
        // Text size comes from a dimension resource, already in pixels, so it needs no dp
        // conversion like the sizes above.
        mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_normal));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed can report position -1, and the list can be shorter than the
        // laid-out children while data changes, so out-of-range positions get no offsets.
        int position = parent.getChildAdapterPosition(view);
        List<JsonObject> mMessageChageBeen = mAdapter.getDataList();
        if (position >= 0 && position < mMessageChageBeen.size()) {
            // Header rows are pushed down by titleHeight to leave room for the band; every row,
            // header or not, gets dividerHeight below it for its divider.
            if (mMessageChageBeen.get(position).get(IS_HEADER).getAsBoolean()) {
                // 通过矩形，设置itemView的偏移量
                outRect.set(0, titleHeight, 0, dividerHeight);
            } else {
                // 通过矩形，设置itemView的偏移量
                outRect.set(0, 0, 0, dividerHeight);
            }
        }


    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        List<JsonObject> messageChageBeen = mAdapter.getDataList();
        int size = messageChageBeen.size();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position >= 0 && position < size) {
                // The band fills the titleHeight gap that getItemOffsets left above this child,
                // spanning the parent's width inside its horizontal padding.
                if (messageChageBeen.get(position).get(IS_HEADER).getAsBoolean()) {
                    //1、绘制背景（需要注意，我们的背景是在头布局的下面，所以我们需要知道头布局的高度）
                    mBackgroundDrawable.setBounds(parent.getPaddingLeft(), child.getTop() - titleHeight, parent.getWidth() - parent.getPaddingRight(), child.getTop());
                    mBackgroundDrawable.draw(c);
                    //2、绘制分割线
                    mDividerDrawable.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight);
                    mDividerDrawable.draw(c);
                    //3、绘制头布局的内容（分类标题）
                    String tag = messageChageBeen.get(position).get(TYPE_TITLE).getAsString();
                    Rect rect = new Rect();
                    mPaint.getTextBounds(tag, 0, tag.length(), rect);
                    // The baseline sits at the band's middle (child top minus titleHeight/2) plus
                    // half the measured text height, which centres the text vertically; for a 64px
                    // band, child top 200 and text height 20, the baseline is 200 - 32 + 10 = 178.
                    c.drawText(tag, parent.getPaddingLeft() + leftMargin, child.getTop() - titleHeight / 2 + rect.height() / 2, mPaint);
                } else {
                    //2、绘制分割线
                    mDividerDrawable.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight);
                    mDividerDrawable.draw(c);
                }
            }
        }
    }


    /**
     * Does not reorder the list; one pass marks where each group starts, so rows with the same
     * typeTitle must already be adjacent, or a type gets several headers. For titles A, A, B, A
     * the flags come out true, false, true, true.
     */
    public void sort() {
        List<JsonObject> messageChageBeen = mAdapter.getDataList();
        int size = messageChageBeen.size();
        for (int i = 0; i < size; i++) {
            JsonObject mMessageChageBean = messageChageBeen.get(i);
            if (i == 0) {
                // 第一个item总是头部
                mMessageChageBean.addProperty(IS_HEADER, true);
            } else {
                //说明不是第一个item
                if (!TextUtils.equals(mMessageChageBean.get(TYPE_TITLE).getAsString(), messageChageBeen.get(i - 1).get(TYPE_TITLE).getAsString())) {
                    //说明不是同一种type，也就给它打上isHeader标记
                    mMessageChageBean.addProperty(IS_HEADER, true);
                } else {
                    // Writing false explicitly overwrites any flag left on the same object by an
                    // earlier pass.
                    mMessageChageBean.addProperty(IS_HEADER, false);
                }
            }
        }
    }

}
