/*
 * A full-width footer row for a RecyclerView that reports load-more progress. init gives it
 * RecyclerView layout params and inflates a progress indicator and a text label. bindFooterItem
 * then maps one of five status codes to the label text, the indicator's visibility and the
 * footer's own visibility. The int constants together with the FOOT_STATUS annotation let tools
 * flag any other int passed as a status.
 */
package me.oo.recyclerview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * <pre>
 *           : 用于显示RecyclerView 加载更多的View
 * </pre>
 */
public class OOFootView extends FrameLayout {

    /**
     * Codes for prepare, loading, error, no more data and hidden; a value outside 0 to 4 matches
     * no case in bindFooterItem and changes nothing.
     */
    public static final int SATUS_PREPARE =0;
    public static final int SATUS_LOADING =1;
    public static final int SATUS_ERROR =2;
    public static final int SATUS_EMPTY =3;
    public static final int SATUS_DISMISS =4;
    /**
     * Progress indicator and label, both left null when the view is built inside a layout editor
     * preview.
     */
    View pb;
    TextView tv;

    /**
     * With source retention the annotation is checked at build time only and does not exist at
     * runtime.
     */
    @IntDef({SATUS_PREPARE, SATUS_LOADING, SATUS_ERROR, SATUS_EMPTY, SATUS_DISMISS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FOOT_STATUS {
    }

    public OOFootView(Context context) {
        super(context);
        init();
    }

    public OOFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OOFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OOFootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Match-parent width and wrap-content height make the footer span the list's width when it
        // is added as a row.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // In a preview inflation is skipped, so only prepare and dismiss, which touch neither pb
        // nor tv, may then be bound.
        if (!isInEditMode()) {
            // With attachToRoot true, inflate returns this FrameLayout, so the lookups below
            // search the freshly inflated children.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.view_foot, this, true);
            pb = item.findViewById(R.id.pb_footer_view);
            tv = (TextView) item.findViewById(R.id.tv_footer_view);
        }
    }

    public void bindFooterItem(@FOOT_STATUS int satus) {
        switch (satus) {
            // Prepare only shows the footer and keeps whatever text and indicator state the last
            // status left.
            case SATUS_PREPARE:
                setVisibility(View.VISIBLE);
                break;
            case SATUS_LOADING:
                tv.setText(getResources().getString(R.string.foot_isLoading));
                pb.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                break;
            case SATUS_ERROR:
                tv.setText(getResources().getString(R.string.foot_err));
                // INVISIBLE hides the indicator but keeps its space in the layout.
                pb.setVisibility(View.INVISIBLE);
                setVisibility(View.VISIBLE);
                break;
            case SATUS_EMPTY:
                tv.setText(getResources().getString(R.string.foot_complete));
                pb.setVisibility(View.INVISIBLE);
                setVisibility(View.VISIBLE);
                break;
            // GONE makes the footer take no space; each of the other four cases sets VISIBLE again
            // to bring it back.
            case SATUS_DISMISS:
                setVisibility(View.GONE);
                break;
        }
    }
}
