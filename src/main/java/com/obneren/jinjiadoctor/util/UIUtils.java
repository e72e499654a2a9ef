/*
 * Static helpers for converting dp to pixels, reading screen and status bar sizes, showing and
 * hiding the soft keyboard, taking focus and falling back from empty text, all working from the
 * given Context or View.
 */
package com.obneren.jinjiadoctor.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 尺寸换算、软键盘和文本显示的工具
 */
public class UIUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 is 8.25
        // and becomes 8, while at density 1.5 it is 4.5 and becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The framework's status_bar_height dimension is looked up by name; when it is not found
        // the id is 0 and the method returns 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput hides a keyboard that is already showing, so calling this twice
            // leaves the keyboard hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void requestFocus(View view) {
        // The view must also be focusable in touch mode, otherwise requestFocus does not take
        // effect while the device is in touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * 文本为空时显示默认文字
     */
    public static String showTextWithoutNull(String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }
}
