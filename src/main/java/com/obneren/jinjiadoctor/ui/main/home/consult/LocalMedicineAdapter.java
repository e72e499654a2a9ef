/*
 * Lists medicines by name only. Tapping a row passes that medicine's name and id to
 * getMatchedMedicinesAndMaterials, which each subclass implements to act on the choice.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.support.annotation.NonNull;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;

import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

public abstract class LocalMedicineAdapter extends CommonAdapter<LocalMedicineBeen> {

    public LocalMedicineAdapter(@NonNull List<LocalMedicineBeen> datas) {
        super(datas, R.layout.item_local_add_prescription);
    }

    @Override
    public void convert(CommonHolder holder, final LocalMedicineBeen item, int position) {
        holder.setText(R.id.title, item.name);
        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMatchedMedicinesAndMaterials(item.name, item.medicine_id);
            }
        });
    }

    /**
     * Called with the tapped row's name and medicine_id. The adapter does nothing else when a row
     * is clicked, so all handling of the choice lives in the subclass.
     */
    public abstract void getMatchedMedicinesAndMaterials(String name, String medicineId);
}
