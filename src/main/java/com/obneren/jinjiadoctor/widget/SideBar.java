package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obneren.jinjiadoctor.R;

/**
 * Vertical letter column A to Z plus "#". Touching or sliding over it reports the letter under
 * the finger to the indexChangeListener, once per change of letter.
 */
public class SideBar extends View {
    /**
     * Same letters and order as the list headers: A to Z, then "#" for everything else.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNormalColor;
    private int mChosenColor;
    private float mMaxTextSize;
    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int mChoose = -1;
    private indexChangeListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalColor = ContextCompat.getColor(context, R.color.secondary_text);
        mChosenColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexChangeListener(indexChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24dp wide when the layout leaves the width open.
        int width = resolveSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        if (cell <= 0) {
            return;
        }
        if (mChoose >= 0) {
            // Light shade behind the column while it is being touched.
            canvas.drawColor(0x22000000);
        }
        mPaint.setTextSize(Math.min(cell * 0.8f, mMaxTextSize));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Baseline that centres the glyph in its cell.
        float baseShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? mChosenColor : mNormalColor);
            mPaint.setFakeBoldText(i == mChoose);
            float y = getPaddingTop() + cell * i + cell / 2f + baseShift;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = cellHeight();
                if (cell <= 0) {
                    return true;
                }
                int index = (int) ((event.getY() - getPaddingTop()) / cell);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Keeps a surrounding refresh or scroll layout from taking the slide.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.indexChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Told the letter the finger is on, each time it changes.
     */
    public interface indexChangeListener {
        void indexChanged(String tag);
    }
}
