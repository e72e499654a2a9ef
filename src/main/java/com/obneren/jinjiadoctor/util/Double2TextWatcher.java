/*
 * Rewrites an EditText's content after each change into a plain non-negative decimal.
 * afterTextChanged runs format on the whole text and, when the result differs, replaces the text
 * and moves the cursor to the end.
 */
package com.obneren.jinjiadoctor.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 把输入限制为非负数，小数最多 digits 位（默认 2 位）：
 * ".5" 补成 "0.5"，"05" 改成 "5"，多余的小数位和第二个小数点被去掉。
 */
public class Double2TextWatcher implements TextWatcher {

    private final EditText mEditText;
    private int mDigits = 2;
    /**
     * Set while this watcher replaces the text, because that replace fires afterTextChanged again
     * and would otherwise recurse.
     */
    private boolean mEditing;

    public Double2TextWatcher(EditText editText) {
        mEditText = editText;
    }

    /**
     * @param digits 最多的小数位数，0 表示只能输入整数
     */
    public Double2TextWatcher setDigits(int digits) {
        // Negative values are clamped to 0, which makes format ignore every '.', so "1.5" then
        // becomes "15".
        mDigits = Math.max(0, digits);
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mEditing) {
            return;
        }
        String text = s.toString();
        String fixed = format(text, mDigits);
        if (!fixed.equals(text)) {
            mEditing = true;
            s.replace(0, s.length(), fixed);
            mEditing = false;
            if (mEditText != null) {
                // The cursor moves to the end after a rewrite, because the new text may be shorter
                // than the old cursor position.
                mEditText.setSelection(mEditText.getText().length());
            }
        }
    }

    private static String format(String text, int digits) {
        StringBuilder intPart = new StringBuilder();
        StringBuilder decimalPart = null;
        // Characters other than digits and the first '.' are dropped, so "-1a2" becomes "12";
        // decimal digits beyond the limit are dropped as well.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (decimalPart == null) {
                    intPart.append(c);
                } else if (decimalPart.length() < digits) {
                    decimalPart.append(c);
                }
            } else if (c == '.' && decimalPart == null && digits > 0) {
                decimalPart = new StringBuilder();
            }
        }
        // 去掉多余的前导 0
        while (intPart.length() > 1 && intPart.charAt(0) == '0') {
            intPart.deleteCharAt(0);
        }
        // Without a '.' only the integer part is returned, so "00" becomes "0"; with a '.', an
        // empty decimal part is kept, so "1." stays while the decimals are typed.
        if (decimalPart == null) {
            return intPart.toString();
        }
        if (intPart.length() == 0) {
            intPart.append('0');
        }
        return intPart + "." + decimalPart;
    }
}
