/*
 * Shows an editable list of medicines, each row with its name, a fixed gram unit and a one-decimal
 * dosage, followed by a single add row while the list is non-empty. A row lets the user delete its
 * medicine after a confirmation, or retype its dosage in a dialog. Both actions change the shared
 * list mDatas in place and notify only the affected rows. setRatio rescales every dosage together.
 * Subclasses learn of deletions through checkState.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.util.CollectionUtils;
import com.obneren.jinjiadoctor.util.Double2TextWatcher;

import java.util.List;
import java.util.Locale;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

public abstract class EditMaterialAdapter extends CommonAdapter<LocalMedicineBeen> {

    /**
     * View type for the trailing add row; onCreateViewHolder treats any type other than 0 as this
     * row.
     */
    private static final int VIEW_TYPE_ADD = 1;
    private AppCompatActivity mActivity;
    /**
     * Scale that the stored dosages belong to; setRatio divides by it, so it must match the values
     * already in the list.
     */
    private int mRatio;
    private OnAddClickListener mOnAddClickListener;

    public EditMaterialAdapter(AppCompatActivity activity, @NonNull List<LocalMedicineBeen> datas,
                               int ratio) {
        super(datas, R.layout.item_add_prescription);
        mActivity = activity;
        mRatio = ratio;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the medicine row layout given to the constructor; any other type inflates
        // the footer that serves as the add row.
        return viewType == 0 ?
                super.onCreateViewHolder(parent, viewType) :
                CommonHolder.get(parent.getContext(), parent, R.layout.footer_prescription);
    }

    @Override
    public void convert(CommonHolder holder, final LocalMedicineBeen item, int position) {
        holder.setText(R.id.title_material, item.name);
        holder.setText(R.id.unit_material, "g");
        // The dosage is kept as a string and parsed here on every bind, so it must always hold a
        // number that Double.parseDouble can read.
        holder.setText(R.id.count_material, String.format(Locale.CHINA, "%.1f", Double.parseDouble(item.dosage)));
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
                                // The holder's adapter position below is still the removed row's,
                                // because the list change hasn't been notified yet.
                                mDatas.remove(item);
                                // The last medicine takes the add row with it.
                                notifyItemRangeRemoved(holder.getAdapterPosition(), mDatas.isEmpty() ? 2 : 1);
                                // Subclass hook, called only after both the list and the rows have
                                // been updated.
                                checkState();
                            }
                        })
                        .show();
            }
        });
        holder.setOnClickListener(R.id.count_material, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NameDialog nameDialog = NameDialog.newInstance("修改计量",
                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
                nameDialog.setListener(new NameDialog.NameSuccessListener() {
                    @Override
                    public void success(String content) {
                        // Only a parsable number replaces the dosage; on failure the old value
                        // stays and a message is shown. An input of "5" is stored as "5.0" and
                        // displayed as "5.0".
                        try {
                            double c = Double.parseDouble(content);
                            item.dosage = String.valueOf(c);
                            notifyItemChanged(holder.getAdapterPosition());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            App.showMsg("请输入正确的数值");
                        }
                    }
                });
                nameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The watcher is built with setDigits(1), which matches the one decimal
                        // place used to display the dosage.
                        nameDialog.getNameInput().addTextChangedListener(new Double2TextWatcher(nameDialog
                                .getNameInput()).setDigits(1));
                    }
                });
                nameDialog.show(mActivity.getSupportFragmentManager(), "NameDialog");
            }
        });
    }

    @Override
    public void convert(CommonHolder holder, int position) {
        // Footer row: a click anywhere on it goes to the add listener, and nothing happens while
        // no listener is set.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAddClickListener != null) {
                    mOnAddClickListener.onClicked();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the add row. Otherwise one extra row follows the
        // medicines, so 3 medicines give 4 rows, with the add row at position 3.
        return CollectionUtils.isEmpty(getDataList()) ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add row. With one medicine the count is 2, and position 1
        // gets VIEW_TYPE_ADD.
        return position > 0 && position == getItemCount() - 1 ?
                VIEW_TYPE_ADD : super.getItemViewType(position);
    }

    public abstract void checkState();

    // Rescales every dosage from the previous ratio to the new one.
    public void setRatio(int ratio) {
        if (!CollectionUtils.isEmpty(mDatas)) {
            for (LocalMedicineBeen medicineBeen : mDatas) {
                double v = Double.parseDouble(medicineBeen.dosage);
                // v is a double, so this is not integer division. Going from ratio 4 to ratio 3, a
                // dosage of 10.0 becomes 10.0 / 4 * 3 = 7.5.
                v = v / mRatio * ratio;
                // Locale.ROOT keeps '.' as the decimal separator, so Double.parseDouble can read
                // the value back on the next bind or rescale.
                medicineBeen.dosage = String.format(Locale.ROOT, "%.1f", v);
            }
        }
        // Updated only after the loop, because the loop must divide by the old ratio.
        mRatio = ratio;
        // Every row may have changed, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        mOnAddClickListener = onAddClickListener;
    }

    /**
     * Receives clicks on the add row; it is set through setOnAddClickListener.
     */
    public interface OnAddClickListener {
        void onClicked();
    }
}
