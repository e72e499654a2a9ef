package me.oo.navigationbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar holding a horizontal row of equally wide tabs, each an icon above a title.
 * <p>
 * Usage: {@code addItem(..).addItem(..).initialise()}, then {@link #setTabSelectedListener} and
 * {@link #selectTab(int)}. {@link #initialise()} quietly selects the first tab, so selecting it
 * again reports {@code onTabReselected}. The selected tab's title is tinted with the theme's
 * {@code colorPrimary} and its icon is opaque; the other tabs are grey with faded icons.
 */
public class BottomNavigationBar extends FrameLayout {

    /** Receives tab changes, whether from a click or from {@link #selectTab(int)}. */
    public interface OnTabSelectedListener {
        /** {@code position} became the selected tab. */
        void onTabSelected(int position);

        /** {@code position} was the selected tab and another one has been selected. */
        void onTabUnselected(int position);

        /** The already selected tab {@code position} was selected again. */
        void onTabReselected(int position);
    }

    private static final int FALLBACK_ACTIVE_COLOR = 0xFF2E7D32;
    private static final int INACTIVE_COLOR = 0xFF8A8A8A;

    private final List<BottomNavigationItem> items = new ArrayList<>();
    private final List<View> tabs = new ArrayList<>();
    private final LinearLayout container;
    private final int activeColor;

    private OnTabSelectedListener listener;
    private int selectedPosition = -1;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activeColor = resolveActiveColor(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Appends a tab. The tab views are only built by {@link #initialise()}. */
    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    /** (Re)builds the tab views from the added items; the first tab is selected, unreported. */
    public void initialise() {
        container.removeAllViews();
        tabs.clear();
        selectedPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            View tab = createTab(items.get(i), i);
            tabs.add(tab);
            container.addView(tab, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            applyState(i, i == 0);
        }
        selectedPosition = items.isEmpty() ? -1 : 0;
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at {@code position} and notifies the listener: onTabReselected when it is
     * already selected, otherwise onTabUnselected for the previous tab (if any) followed by
     * onTabSelected for the new one. Positions outside the built tabs are ignored.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selectedPosition;
        if (old == position) {
            if (listener != null) listener.onTabReselected(position);
            return;
        }
        selectedPosition = position;
        if (old >= 0) applyState(old, false);
        applyState(position, true);
        if (listener != null) {
            if (old >= 0) listener.onTabUnselected(old);
            listener.onTabSelected(position);
        }
    }

    private View createTab(BottomNavigationItem item, final int position) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int vertical = dp(4);
        tab.setPadding(0, vertical, 0, vertical);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.getIconRes());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tab.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(2);
        tab.addView(title, titleParams);
        return tab;
    }

    private void applyState(int position, boolean selected) {
        LinearLayout tab = (LinearLayout) tabs.get(position);
        int color = selected ? activeColor : INACTIVE_COLOR;
        tab.setSelected(selected);
        tab.getChildAt(0).setAlpha(selected ? 1f : 0.4f);
        ((TextView) tab.getChildAt(1)).setTextColor(color);
    }

    /** The app theme's colorPrimary (the app-compat attribute), else a fixed green. */
    private static int resolveActiveColor(Context context) {
        int attr = context.getResources().getIdentifier("colorPrimary", "attr",
                context.getPackageName());
        if (attr == 0) {
            return FALLBACK_ACTIVE_COLOR;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, FALLBACK_ACTIVE_COLOR);
        } finally {
            a.recycle();
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
