/*
 * Stand-in for the PhotoView library bundled with the RongCloud kit (package io.rong.photoview).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.photoview;

import android.view.View;

/** Holds the listener types of {@link PhotoView}. */
public class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /** Told of a single tap anywhere on the view, with the tap's coordinates in the view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
