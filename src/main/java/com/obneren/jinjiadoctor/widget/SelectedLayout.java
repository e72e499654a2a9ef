/*
 * A LinearLayout with two selection modes. setOnSelectClickListener makes the direct children act
 * as a single-choice group. setOnSingleSelectClickListener makes the whole layout one toggle.
 * toSelected applies a state recursively so that nested views restyle, and getIndex reads the
 * current choice back. Each listener reports the new selected state as a boolean.
 */
package com.obneren.jinjiadoctor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SelectedLayout extends LinearLayout {
    public SelectedLayout(Context context) {
        super(context);
        // Only children present at the moment of the call get a click listener. A child added
        // later gets none until setOnSelectClickListener is called again.
        setOnSelectClickListener(null);
    }

    public SelectedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSelectClickListener(null);
    }

    public SelectedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSelectClickListener(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnSelectClickListener(null);
    }

    public void setOnSelectClickListener(final OnSelectClickListener listener) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            getChildAt(index).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a selected child only deselects it. Clicking another child first
                    // clears the whole layout, including this layout and all descendants, then
                    // selects that child's subtree, so at most one child stays selected.
                    if (v.isSelected()) {
                        toSelected(false, v);
                        if (listener != null)
                            listener.selectClickListener(false);
                    } else {
                        toSelected(false, SelectedLayout.this);
                        toSelected(true, v);
                        if (listener != null)
                            listener.selectClickListener(true);
                    }
                }
            });
        }
    }

    /**
     * Each click toggles the selected state of this layout and of every descendant together.
     */
    public void setOnSingleSelectClickListener(final OnSelectClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected()) {
                    toSelected(false, SelectedLayout.this);
                    if (listener != null)
                        listener.selectClickListener(false);
                } else {
                    toSelected(true, SelectedLayout.this);
                    if (listener != null)
                        listener.selectClickListener(true);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns the index of the first selected direct child, or -1 if none is selected; for
     * example, 2 after the third child is clicked.
     */
    public int getIndex(){
        int count=getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).isSelected())
                return i;
        }
        return -1;
    }

    /**
     * Sets the state on v and then, depth-first, on every descendant, so nested texts and icons
     * show the matching selected styling.
     */
    public void toSelected(boolean isSelected, View v) {
        v.setSelected(isSelected);
        if (v instanceof ViewGroup) {
            int count = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < count; i++) {
                toSelected(isSelected, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public interface OnSelectClickListener {
        void selectClickListener(boolean isSelected);
    }
}
