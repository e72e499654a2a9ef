/*
 * Single-line, centered text used as a pager tab title, whose text color blends from a normal to a
 * selected color as the fraction moves from 0 to 1; each color setter and setSelectedFraction
 * recomputes and applies the color.
 */
package me.oo.indicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import me.oo.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 文字标题，颜色随页面滑动在普通色和选中色之间渐变
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private int mNormalColor;
    private int mSelectedColor;
    private float mFraction;

    public ColorTransitionPagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        setSingleLine();
        // 10dp side padding converted to pixels and truncated toward zero.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // Both colors start as the current default text color, so until setNormalColor or
        // setSelectedColor is called the fraction has no visible effect.
        mNormalColor = getCurrentTextColor();
        mSelectedColor = mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        applyColor();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        applyColor();
    }

    @Override
    public void setSelectedFraction(float fraction) {
        mFraction = Math.max(0f, Math.min(1f, fraction));
        applyColor();
    }

    private void applyColor() {
        setTextColor((Integer) mEvaluator.evaluate(mFraction, mNormalColor, mSelectedColor));
    }

    @Override
    public int getContentWidth() {
        CharSequence text = getText();
        // Counts only the glyphs and not the 10dp side padding; an empty text yields 0.
        return text == null ? 0 : (int) Math.ceil(getPaint().measureText(text.toString()));
    }
}
