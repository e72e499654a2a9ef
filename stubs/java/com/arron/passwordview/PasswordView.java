/*
 * Stand-in for the PasswordView library (class com.arron.passwordview.PasswordView).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.arron.passwordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Entry for a 6-digit pay password: six boxes, a dot in each box that holds a digit. Digits come
 * from the number keyboard (or key events); delete removes the last one.
 */
public class PasswordView extends View {

    private static final int PASSWORD_LENGTH = 6;

    private final StringBuilder mPassword = new StringBuilder();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PasswordListener mListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(1));
        mBorderPaint.setColor(0xffcccccc);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(0xff333333);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Callbacks for changes of the entered password. */
    public interface PasswordListener {
        /** A digit was typed (the digit) or the last one deleted (the empty string). */
        void passwordChange(String changeText);

        /** All six digits are entered. */
        void passwordComplete();

        /** The enter key was pressed; isComplete tells whether all six digits are there. */
        void keyEnterPress(String password, boolean isComplete);
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    /** The digits entered so far; empty when none. */
    public String getPassword() {
        return mPassword.toString();
    }

    private void addDigit(char digit) {
        if (mPassword.length() >= PASSWORD_LENGTH) {
            return;
        }
        mPassword.append(digit);
        invalidate();
        if (mListener != null) {
            mListener.passwordChange(String.valueOf(digit));
            if (mPassword.length() == PASSWORD_LENGTH) {
                mListener.passwordComplete();
            }
        }
    }

    private void deleteDigit() {
        if (mPassword.length() == 0) {
            return;
        }
        mPassword.deleteCharAt(mPassword.length() - 1);
        invalidate();
        if (mListener != null) {
            mListener.passwordChange("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mListener != null) {
                mListener.keyEnterPress(getPassword(), mPassword.length() == PASSWORD_LENGTH);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c >= '0' && c <= '9') {
                        addDigit(c);
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = dp(48) * PASSWORD_LENGTH;
        }
        // Square boxes unless the layout fixes the height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width / PASSWORD_LENGTH;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mBorderPaint.getStrokeWidth() / 2;
        float cell = (getWidth() - 2 * inset) / PASSWORD_LENGTH;
        float bottom = getHeight() - inset;
        canvas.drawRect(inset, inset, getWidth() - inset, bottom, mBorderPaint);
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            float x = inset + cell * i;
            canvas.drawLine(x, inset, x, bottom, mBorderPaint);
        }
        float radius = Math.min(cell, getHeight()) / 8;
        for (int i = 0; i < mPassword.length(); i++) {
            canvas.drawCircle(inset + cell * i + cell / 2, getHeight() / 2f, radius, mDotPaint);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
