/*
 * Draws list dividers and group header text for a RecyclerView; subclasses decide which positions
 * start a group and what header text they show. getItemOffsets reserves a 48dp band above each
 * header position plus a 1dp gap below each item. onDraw paints that gap with a light gray
 * drawable and writes the header text into the band. The last item gets no offsets and no drawing.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.util.UIUtils;

public abstract class SymptomDecoration extends RecyclerView.ItemDecoration {

  private int titleHeight;
  private int dividerHeight;

  private Paint mPaint;

  private int leftMargin;
  GradientDrawable gradientDrawable;

  public SymptomDecoration(Context context) {

    // Sizes are converted to pixels: a 48dp header band, a 1dp divider and a 20dp text indent.
    titleHeight = UIUtils.dp2px(context, 48);
    dividerHeight = UIUtils.dp2px(context, 1);
    leftMargin = UIUtils.dp2px(context, 20);
    gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(0xFFF5F5F5);
    gradientDrawable.setSize(dividerHeight, dividerHeight);

    mPaint = new Paint();

    mPaint.setAntiAlias(true);
    mPaint.setColor(0xFF9C9C9C);
    mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_normal));
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildAdapterPosition(view);
    // Both the header rule and the divider rule skip the last position, so it gets neither header
    // space above nor a divider below.
    if (position != state.getItemCount() - 1 && isNeedShowHeader(position)) {
      outRect.set(0, titleHeight, 0, dividerHeight);
    } else if (position != state.getItemCount() - 1) {
      outRect.set(0, 0, 0, dividerHeight);
    }
  }

  @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
    final int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++) {
      final View view = parent.getChildAt(i);
      final int position = parent.getChildAdapterPosition(view);
      if (position != state.getItemCount() - 1 && isNeedShowHeader(position)) {

        gradientDrawable.setBounds(parent.getPaddingLeft(), view.getBottom(),
            parent.getWidth() - parent.getPaddingRight(), view.getBottom() + dividerHeight);

        gradientDrawable.draw(c);

        String headerText = getHeader(position);
        if (!TextUtils.isEmpty(headerText)) {
          Rect rect = new Rect();
          mPaint.getTextBounds(headerText, 0, headerText.length(), rect);
          // The baseline is the band's vertical middle plus half the text height. Example: with a
          // view top of 200, a 144px band and text height 30, y = 200 - 72 + 15 = 143.
          c.drawText(headerText, parent.getPaddingLeft() + leftMargin,
              view.getTop() - titleHeight / 2 + rect.height() / 2, mPaint);
        }
      } else if (position != state.getItemCount() - 1) {
        gradientDrawable.setBounds(parent.getPaddingLeft(), view.getBottom(),
            parent.getWidth() - parent.getPaddingRight(), view.getBottom() + dividerHeight);
        gradientDrawable.draw(c);
      }
    }
  }

  @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
  }

  protected abstract String getHeader(int position);

  protected abstract boolean isNeedShowHeader(int position);
}
