/*
 * FrameLayout that keeps one view per state code in a SparseArray and shows at most one of them,
 * as its child at index 0. init reads layout resource ids from the StateLayout attributes,
 * inflates each into the map and adds the view for the state_code attribute, which defaults to
 * loading. switchWithAnimation swaps that child for another state's view, either at once or after
 * the hide animation taken from a ViewAnimProvider ends, and isRight checks against the same
 * child. The lookup and setText helpers search only inside the content-state view.
 */
package me.oo.magicstatelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description: StateLayout
 */
public class StateLayout extends FrameLayout {
    /**
     * These codes are the SparseArray keys and the values expected in the state_code attribute.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_LOADING = 3;
    /**
     * No attribute maps to this state; its view can only be registered through getViews, as
     * SimpleStateLayout does.
     */
    public static final int STATE_NULL = 4;

    // 数组 以 state_code 为 key
    private SparseArray<View> mViews = new SparseArray<>(4);

    // 用于做动画的
    private Animation hideAnimation;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs from here during construction, so a subclass override executes before that
     * subclass's own field initializers and constructor body.
     */
    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StateLayout, 0, 0);
        if (a == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // 初始化各种布局
        int content_id = a.getResourceId(R.styleable.StateLayout_content_id, 0);
        // An absent attribute yields 0, so only states with a given layout get a view; inflating
        // without attaching keeps each view detached until it is shown.
        if (content_id != 0) {
            mViews.append(STATE_CONTENT, inflater.inflate(content_id, this, false));
        }
        int error_id = a.getResourceId(R.styleable.StateLayout_error_id, 0);
        if (error_id != 0) {
            mViews.append(STATE_ERROR, inflater.inflate(error_id, this, false));
        }
        int empty_id = a.getResourceId(R.styleable.StateLayout_empty_id, 0);
        if (empty_id != 0) {
            mViews.append(STATE_EMPTY, inflater.inflate(empty_id, this, false));
        }
        int loading_id = a.getResourceId(R.styleable.StateLayout_loading_id, 0);
        if (loading_id != 0) {
            mViews.append(STATE_LOADING, inflater.inflate(loading_id, this, false));
        }

        // If the chosen state has no view, nothing is added and the layout starts with no child.
        int state_code = a.getInt(R.styleable.StateLayout_state_code, STATE_LOADING);
        a.recycle();

        View mCurrentView = mViews.get(state_code);
        if (mCurrentView != null) {
            addView(mCurrentView);
        }
    }

    /**
     * Returns the live map, so views appended by callers become available to switchWithAnimation.
     */
    public SparseArray<View> getViews() {
        return mViews;
    }

    public View getLoadingView() {
        return mViews.get(STATE_LOADING);
    }

    public View getEmptyView() {
        return mViews.get(STATE_EMPTY);
    }

    public View getErrorView() {
        return mViews.get(STATE_ERROR);
    }

    public View getContentView() {
        return mViews.get(STATE_CONTENT);
    }

    /**
     * Only the map is replaced; the currently shown child stays until the next switch.
     */
    public void setViews(SparseArray<View> views) {
        this.mViews = views;
    }

    /**
     * Only the hide animation is kept; a null provider leaves any earlier hide animation in place.
     */
    public void setViewSwitchAnimProvider(ViewAnimProvider viewSwitchAnimProvider) {
        if (viewSwitchAnimProvider != null) {
            hideAnimation = viewSwitchAnimProvider.hideAnimation();
        }
    }

    /**
     * 根据状态切换显示视图
     *
     * @param state_code 视图状态码
     */
    public void switchWithAnimation(final int state_code) {
        final View view = mViews.get(state_code);
        // The shown view is always child 0; null when no state view has been added yet.
        final View mCurrentView = getChildAt(0);
        // For the view already shown, a pending hide is cancelled; otherwise does nothing for a
        // state with no view or for the view already shown.
        if (view != null && view == mCurrentView && hideAnimation != null
                && mCurrentView.getAnimation() == hideAnimation) {
            // The listener is detached before clearing so ending the animation does not run a
            // pending remove-and-add swap.
            hideAnimation.setAnimationListener(null);
            mCurrentView.clearAnimation();
        }
        if (view != null && view != mCurrentView) {
            if (mCurrentView == null) {
                addView(view);
            } else {
                if (hideAnimation == null) {
                    removeView(mCurrentView);
                    addView(view);
                } else {
                    // hideAnimation is one shared instance, so a later call replaces this
                    // listener; for example, switching loading to content and then to error during
                    // the fade restarts the hide and the swap ends on the error view.
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            removeView(mCurrentView);
                            addView(view);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The faded-out alpha is not retained, so the removed view appears at full
                    // opacity if shown again.
                    hideAnimation.setFillAfter(false);
                    mCurrentView.startAnimation(hideAnimation);
                }
            }
        }
    }

    /**
     * 判断当前状态
     *
     * @param state_code 视图状态码
     * @return true/false
     */
    public boolean isRight(int state_code) {
        View view = mViews.get(state_code);
        View mCurrentView = getChildAt(0);
        // While a hide animation is still running, the outgoing state remains the current one
        // here.
        return view != null && view == mCurrentView;
    }

    /**
     * After this, every getter returns null and switchWithAnimation does nothing until views are
     * registered again.
     */
    public void recycle() {
        hideAnimation = null;
        mViews.clear();
        removeAllViews();
    }

    public View getView(@IdRes int id) {
        // Requires a registered content view; these helpers never search the error, empty or
        // loading views.
        return getContentView().findViewById(id);
    }

    public TextView getTextView(@IdRes int id) {
        View view = getContentView();
        return view.findViewById(id);
    }

    public ImageView getImageView(@IdRes int id) {
        View view = getContentView();
        return view.findViewById(id);
    }

    public void setText(@IdRes int id, CharSequence text) {
        View view = getContentView();
        TextView textView = view.findViewById(id);
        // The id must resolve to a TextView inside the content view for the text to be set.
        textView.setText(text);
    }
}
