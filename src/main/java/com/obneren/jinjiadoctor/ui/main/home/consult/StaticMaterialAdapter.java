/*
 * Binds a read-only list of herbs to rows, showing each herb's name and its dosage in grams;
 * clear() empties the backing list and redraws it.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.support.annotation.NonNull;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;

import java.util.List;
import java.util.Locale;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

/**
 * 只读的汤方药材列表：药名与克数
 */
public class StaticMaterialAdapter extends CommonAdapter<LocalMedicineBeen> {

    public StaticMaterialAdapter(@NonNull List<LocalMedicineBeen> datas) {
        super(datas, R.layout.item_static_prescription);
    }

    @Override
    public void convert(CommonHolder holder, LocalMedicineBeen item, int position) {
        holder.setText(R.id.title_material, item.name);
        // dosage is a numeric string that is parsed and shown with one decimal, so "6" becomes
        // "6.0g"; a non-numeric value throws NumberFormatException while the row binds.
        holder.setText(R.id.count_material, String.format(Locale.CHINA, "%.1fg", Double.parseDouble(item.dosage)));
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
