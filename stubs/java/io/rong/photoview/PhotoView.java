/*
 * Stand-in for the PhotoView library bundled with the RongCloud kit (package io.rong.photoview).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An ImageView that reports single taps to an {@link PhotoViewAttacher.OnViewTapListener}. */
public class PhotoView extends ImageView {

    private final GestureDetector mGestureDetector;
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
