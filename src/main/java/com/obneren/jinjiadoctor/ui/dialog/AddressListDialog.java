/*
 * Shows a dialog that lists items as radio buttons and reports the chosen item to a listener.
 * Callers set the title and item list before the view is built. initView adds one radio button per
 * list entry, labelled with its toString() and given an id equal to its list index. onStart sizes
 * the window to 80% of the screen width. When the list would be taller than 60% of the screen
 * height, it caps the height and wraps the radio group in a ScrollView. submit maps the checked id
 * back to a list index and passes that element to the listener.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.List;

/**
 * T is the item type; only its toString() is used for display, and the selected element is passed
 * unchanged to AddressListListener.submit.
 */
public class AddressListDialog<T> extends BaseDialogFragment {

    public static final String TAG = "ShopListDialog";
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.shop_list_container)
    RadioGroup mListContainer;
    /**
     * Items to display. Their order fixes the radio button ids, so the list must not be reordered
     * or replaced between initView and submit.
     */
    List<T> shopList;
    /**
     * Set either by onAttach, when the hosting activity implements the interface, or by
     * setListener; whichever of the two runs last wins.
     */
    private AddressListListener mListener;
    private String title;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof AddressListListener) {
            mListener = (AddressListListener) context;
        }
    }

    public List<T> getShopList() {
        return shopList;
    }

    public void setShopList(List<T> shopList) {
        this.shopList = shopList;
    }

    public void setListener(AddressListListener mListener) {
        this.mListener = mListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_shop_list, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The transparent window background lets the inflated layout's own background define what
        // is visible. The title feature is dropped so only that layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches no longer close the dialog, so the cancel and submit
        // buttons are how the user leaves it.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 80% of the screen, e.g. 864px on a 1080px-wide display; the height
            // wraps the content unless the check below caps it.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            // 当店铺列表过大的时候添加可滚动试图容器
            if (shopList != null && shopList.size() > 0 && shopList.size() * UIUtils.dp2px(getContext(), 48) > dm.heightPixels * 0.6) {
                // Each item is estimated at UIUtils.dp2px(48). If that returns 144, 20 items give
                // 2880px, which exceeds 0.6 × 1920 = 1152px on a 1920px-tall screen, so the height
                // is fixed at 1152px.
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.6));
                // onStart runs each time the dialog becomes visible. Once the group already sits
                // in a ScrollView, the re-wrap is skipped, so it is never removed and nested a
                // second time.
                if (mListContainer.getParent() instanceof ScrollView) return;
                // 移除 RadioGroup
                LinearLayout mParent = (LinearLayout) mListContainer.getParent();
                // The cast expects the group's direct parent to be a LinearLayout. Its layout
                // params and child index are captured so the ScrollView takes exactly the group's
                // old slot.
                ViewGroup.LayoutParams params = mListContainer.getLayoutParams();
                int index = mParent.indexOfChild(this.mListContainer);
                // The group must be detached first, because a view can have only one parent when
                // it is added to the ScrollView.
                mParent.removeView(mListContainer);
                // 添加 ScrollView
                ScrollView view = new ScrollView(getContext());
                view.setLayoutParams(params);
                mParent.addView(view, index);
                // 将RadioGroup 添加到 ScrollView
                view.addView(mListContainer);
            }

        }
    }

    @Override
    protected void initView() {
        // shopList must be non-null here because its size is read without a check. An empty list
        // yields no buttons, so submit then never reports a choice.
        mTitle.setText(title);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin);
        int color = getResources().getColor(R.color.secondary_text);
        int size = shopList.size();
        for (int i = 0; i < size; i++) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            button.setText(shopList.get(i).toString());
            button.setCompoundDrawablePadding(3 * padding);
            button.setPadding(padding, 0, padding, 0);
            button.setTextColor(color);
            button.setTextSize(16);
            // Ids start at 0 and equal list indexes. RadioGroup reports -1 when nothing is
            // checked, so submit's >= 0 test separates "no choice" from index 0.
            button.setId(i);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_shop_pay);
            // The indicator is a square of 3 × margin, e.g. 48px when the margin dimension
            // resolves to 16px, and each row is 6 × margin tall.
            drawable.setBounds(0, 0, 3 * padding, 3 * padding);
            button.setButtonDrawable(drawable);
            button.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6 * padding));
            mListContainer.addView(button);
        }
        mListContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
    }

    @Nullable
    @OnClick(R.id.cancel)
    public void cancel() {
        // Closes without delivering any selection. The state-loss variant avoids the exception a
        // normal dismiss raises after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    @Nullable
    @OnClick(R.id.submit)
    public void submit() {
        // The dialog closes even when nothing is selected. The listener fires only for a real
        // choice, with checked id i mapped back to shopList.get(i).
        dismissAllowingStateLoss();
        if (mListener != null && mListContainer.getCheckedRadioButtonId() >= 0) {
            mListener.submit(shopList.get(mListContainer.getCheckedRadioButtonId()));
        }
    }

    /**
     * Receives the list element whose radio button was checked when submit was pressed.
     */
    public interface AddressListListener<T> {
        void submit(T shop);
    }
}
