/*
 * Binds EffectBeen rows as selectable titles. Each row's ACTIVE or INACTIVE state is kept in the
 * inherited mItemList, keyed by adapter position, and a tap toggles that state.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.support.annotation.NonNull;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseSelectAdater;
import com.obneren.jinjiadoctor.data.EffectBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;

import java.util.List;

import me.oo.recyclerview.CommonHolder;

public class EffectAdapter extends BaseSelectAdater<EffectBeen> {

    public EffectAdapter(@NonNull List<EffectBeen> mDatas) {
        super(mDatas, R.layout.item_self_diagnosis_symptom_last);
    }


    @Override
    public void convert(final CommonHolder holder, EffectBeen item, int position) {
        // A row with no entry in mItemList keeps whatever selected state its recycled view already
        // had.
        if (mItemList.containsKey(holder.getAdapterPosition())) {
            if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
        }
        holder.setText(R.id.title, item.effect_title);
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions already in the map toggle; a tap on any other row changes
                // nothing, but still triggers a full rebind.
                if (mItemList.containsKey(holder.getAdapterPosition())) {
                    if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                        mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                    } else {
                        mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                    }
                }
                // Rebinding every row lets convert apply the new state to the views.
                notifyDataSetChanged();
            }
        });
    }
}
