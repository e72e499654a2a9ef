/*
 * Shows an icon stacked over single-line text as a pager tab title, and blends both between a
 * normal and a selected color as the selection fraction changes. Each setter stores its value in a
 * field and pushes it to the child views only when they exist. Values set before init() are
 * therefore picked up when init() builds the views, and later calls update the views directly.
 * setSelectedFraction clamps the fraction and, like the color setters, calls applyColor, which
 * computes one ARGB color and applies it to both text and icon. getContentWidth reports the wider
 * of the measured text and the icon's intrinsic width.
 */
package me.oo.indicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.oo.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 图标在上、文字在下的标题。图标和文字的颜色随页面滑动在普通色和选中色之间渐变。
 * 先用各 set 方法设置，再调用 init() 生成视图。
 */
public class ColorTransitionPagerIconTitleView extends FrameLayout implements IPagerTitleView {

    /**
     * ArgbEvaluator interpolates each ARGB channel linearly between the start and end colors by
     * the given fraction.
     */
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private int mNormalColor = 0xFF666666;
    private int mSelectedColor = 0xFF000000;
    private int mSelectedIconRes;
    private String mText;
    private float mTextSize = 14;
    /**
     * 0 means fully normal and 1 fully selected. applyColor reads it, so changing either color
     * keeps the current blend.
     */
    private float mFraction;

    private ImageView mIcon;
    private TextView mTitle;

    public ColorTransitionPagerIconTitleView(Context context) {
        super(context);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        applyColor();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        applyColor();
    }

    public void setSelectedIconRes(int selectedIconRes) {
        mSelectedIconRes = selectedIconRes;
        if (mIcon != null) {
            mIcon.setImageResource(selectedIconRes);
        }
    }

    public void setText(String text) {
        mText = text;
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    /**
     * @param textSize 文字大小，单位 sp
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        if (mTitle != null) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * 按已设置的图标、文字和颜色生成视图
     */
    public void init() {
        // Clearing first lets init() run again to rebuild the views without stacking duplicate
        // children.
        removeAllViews();
        Context context = getContext();
        // 4dp converted to pixels and truncated, e.g. 8px at density 2.0. It is used both as the
        // container padding and as the gap above the title.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(padding, padding, padding, padding);

        mIcon = new ImageView(context);
        // A resource id of 0 means no icon was set, so the ImageView stays empty and
        // getContentWidth counts it as 0 wide.
        if (mSelectedIconRes != 0) {
            mIcon.setImageResource(mSelectedIconRes);
        }
        container.addView(mIcon, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setSingleLine();
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mTitle.setText(mText);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = padding;
        container.addView(mTitle, titleLp);

        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Colors the new views with the current fraction; applyColor calls made before init()
        // found both views null and did nothing.
        applyColor();
    }

    @Override
    public void setSelectedFraction(float fraction) {
        // Clamped so the evaluator never extrapolates past either color, e.g. 1.3 becomes 1 and
        // -0.2 becomes 0.
        mFraction = Math.max(0f, Math.min(1f, fraction));
        applyColor();
    }

    private void applyColor() {
        // With fraction 0.5, each channel ends up halfway between the normal and the selected
        // value.
        int color = (Integer) mEvaluator.evaluate(mFraction, mNormalColor, mSelectedColor);
        if (mTitle != null) {
            mTitle.setTextColor(color);
        }
        // SRC_IN keeps the drawable's alpha shape but replaces all of its colors, so even at
        // fraction 1 it shows in the selected color rather than its own.
        if (mIcon != null) {
            // 只有选中图标，未选中时用普通色给它着色
            mIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getContentWidth() {
        // Measures only the glyphs, rounded up, without the 4dp padding; it is 0 before init() or
        // when no text was set.
        int textWidth = mTitle == null || mText == null ? 0 : (int) Math.ceil(mTitle.getPaint().measureText(mText));
        int iconWidth = mIcon == null || mIcon.getDrawable() == null ? 0 : mIcon.getDrawable().getIntrinsicWidth();
        // E.g. text measuring 57.2px rounds to 58, and with a 48px icon the result is 58.
        return Math.max(textWidth, iconWidth);
    }
}
