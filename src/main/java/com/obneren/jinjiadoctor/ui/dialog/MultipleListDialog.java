/*
 * Shows a titled list of checkboxes, one for each item passed to setShopList, labelled by the
 * listener's getContent or by String.valueOf when no listener is set. On confirm it collects the
 * items whose boxes are checked, in list order, dismisses itself, and passes them to the
 * listener's submit, possibly as an empty list. The list, title and listener must be set before
 * the dialog is shown, because initView reads them once when the view is built. onStart then sizes
 * the window: 80% of the screen width, with the height capped at 60% of the screen when the rows
 * would not fit.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表：shopList 的每一项是一个复选框，文字来自 AddressListListener.getContent。确定时把勾选的
 * 项按列表顺序交给 submit（可能为空）。setShopList 和 setListener 须在显示前调用。
 */
public class MultipleListDialog<T> extends BaseDialogFragment {

    private List<T> shopList;
    private String title;
    private AddressListListener<T> mListener;
    /**
     * Index i of this list always corresponds to index i of shopList. The submit handler depends
     * on that pairing.
     */
    private final List<AppCompatCheckBox> mBoxes = new ArrayList<>();

    public void setShopList(List<T> shopList) {
        this.shopList = shopList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(AddressListListener<T> listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_multiple_list, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = roundDialog(super.onCreateDialog(savedInstanceState));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Runs after initView, so mBoxes already holds every row when the heights are
            // compared.
            int width = (int) (dm.widthPixels * 0.8);
            int rowHeight = UIUtils.dp2px(getContext(), 48);
            // Example: 10 rows of 48 dp at density 3 take 1440 px, which is more than 0.6 × 1920 =
            // 1152 px, so the window height is capped at 1152 px.
            if (mBoxes.size() * rowHeight > dm.heightPixels * 0.6) {
                // 列表过长时限制窗口高度，列表在标题和按钮之间滚动
                dialog.getWindow().setLayout(width, (int) (dm.heightPixels * 0.6));
                // A height of 0 with weight 1 makes the scroll area take whatever space the title
                // and buttons leave.
                getView().findViewById(R.id.list_scroll).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    protected void initView() {
        View view = getView();
        ((TextView) view.findViewById(R.id.title)).setText(title);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.list_container);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin);
        int color = getResources().getColor(R.color.secondary_text);
        // initView runs again whenever the view is recreated, so old boxes are cleared to keep
        // indexes aligned with shopList.
        mBoxes.clear();
        // A null list gives an empty dialog, and submit then delivers an empty list.
        if (shopList != null) {
            for (T item : shopList) {
                AppCompatCheckBox box = new AppCompatCheckBox(getContext());
                box.setText(mListener != null ? mListener.getContent(item) : String.valueOf(item));
                box.setTextColor(color);
                box.setTextSize(16);
                box.setPadding(padding / 2, 0, 0, 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UIUtils.dp2px(getContext(), 48));
                lp.leftMargin = padding;
                lp.rightMargin = padding;
                box.setLayoutParams(lp);
                container.addView(box);
                mBoxes.add(box);
            }
        }
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<T> checked = new ArrayList<>();
                for (int i = 0; i < mBoxes.size(); i++) {
                    if (mBoxes.get(i).isChecked()) {
                        // Looks up the item by the box's index, so shopList must not change while
                        // the dialog is open.
                        checked.add(shopList.get(i));
                    }
                }
                // The dialog is dismissed before submit is called, so the listener runs with the
                // dialog already closing.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.submit(checked);
                }
            }
        });
    }

    /**
     * Supplies each row's label through getContent and receives the checked items through submit.
     */
    public interface AddressListListener<T> {
        void submit(ArrayList<T> been);

        String getContent(T item);
    }
}
