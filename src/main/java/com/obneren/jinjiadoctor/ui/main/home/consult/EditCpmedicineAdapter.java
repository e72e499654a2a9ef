/*
 * Adapter for editing a prescription's medicine list: each medicine row shows the name, a fixed
 * unit and the dosage as a whole number. A trailing add row follows the medicines whenever the
 * list is non-empty. Removing a row asks for confirmation, tapping the count opens a NameDialog to
 * enter a new integer dosage, and tapping the add row calls the registered OnAddClickListener.
 * mActivity supplies the dialog context and the fragment manager.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.util.CollectionUtils;

import java.util.List;
import java.util.Locale;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

public class EditCpmedicineAdapter extends CommonAdapter<LocalMedicineBeen> {
    private static final int VIEW_TYPE_ADD = 1;

    private AppCompatActivity mActivity;

    public EditCpmedicineAdapter(AppCompatActivity activity, @NonNull List<LocalMedicineBeen> data) {
        super(data, R.layout.item_add_prescription);
        this.mActivity = activity;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the footer layout, which is the add row.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) :
                CommonHolder.get(parent.getContext(), parent, R.layout.footer_prescription);
    }

    @Override
    public void convert(final CommonHolder holder, final LocalMedicineBeen item, final int position) {
        holder.setText(R.id.title_material, item.name);
        holder.setText(R.id.unit_material, "盒");
        // dosage is parsed as a double and printed without decimals, so "3.0" shows as "3"; it
        // must hold a number.
        holder.setText(R.id.count_material, String.format(Locale.CHINA, "%.0f", Double.parseDouble(item.dosage)));

        holder.setOnClickListener(R.id.remove_material, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("是否要删除该药？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDatas.remove(item);
                                // The last medicine takes the add row with it.
                                notifyItemRangeRemoved(holder.getAdapterPosition(), mDatas.isEmpty() ? 2 : 1);
                                // checkState has no body here; it runs after every confirmed
                                // removal, so a subclass can override it to react.
                                checkState();
                            }
                        })
                        .show();
            }
        });
        holder.setOnClickListener(R.id.count_material, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NameDialog dialog = NameDialog.newInstance("修改计量", 2);
                dialog.setListener(new NameDialog.NameSuccessListener() {
                    @Override
                    public void success(String name) {
                        try {
                            // Only whole numbers are accepted: "5" stores "5" and rebinds the row,
                            // while "2.5" throws, shows a message and leaves dosage unchanged.
                            int count = Integer.parseInt(name);
                            item.dosage = String.valueOf(count);
                            notifyItemChanged(holder.getAdapterPosition());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            App.showMsg("请输入整数");
                        }
                    }
                });
                dialog.show(mActivity.getSupportFragmentManager(), "NameDialog");
            }
        });
    }

    @Override
    public void convert(CommonHolder holder, int position) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAddClickListener != null) mOnAddClickListener.onClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, not even the add row; otherwise one extra row is
        // added after the base count.
        return CollectionUtils.isEmpty(getDataList()) ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the add row, but position 0 never is; with a base count of 3, rows
        // 0 to 2 are medicines and row 3 is the add row.
        return position > 0 && position == getItemCount() - 1 ? VIEW_TYPE_ADD : super.getItemViewType(position);
    }

    public void checkState() {
    }

    public interface OnAddClickListener {
        void onClicked();
    }

    private OnAddClickListener mOnAddClickListener;

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        mOnAddClickListener = onAddClickListener;
    }
}
