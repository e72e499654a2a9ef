/*
 * Builds the classic-resources tab: a title, a search bar that opens ClassicSearchActivity, and a
 * four-column grid of ten icons. Each grid cell's click passes its ClassicIconBeen to open. open
 * chooses the destination by comparing the item's icon resource id, so the icon and the target
 * screen are coupled. Two entries open BaseFragmentActivity, which is told through the CLASS_NAME
 * extra which fragment to host. The other eight open their own activities.
 */
package com.obneren.jinjiadoctor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.data.ClassicIconBeen;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicBookFragment;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicEncyclopediaFragment;
import com.obneren.jinjiadoctor.ui.main.classic.chineseMedicine.ChineseMedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.cpMedicine.CPMedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.diet.DietActivity;
import com.obneren.jinjiadoctor.ui.main.classic.medicine.MedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.pulse.PulseActivity;
import com.obneren.jinjiadoctor.ui.main.classic.record.MedicineRecordActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.SymptomActivity;
import com.obneren.jinjiadoctor.ui.main.classic.tongue.TongueActivity;
import com.obneren.jinjiadoctor.ui.main.home.ClassicSearchActivity;

import java.util.ArrayList;
import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

/**
 * 经典：中医典籍、方剂、药材等资料的入口（搜索栏与图标格）
 */
public class ClassicFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classic, container, false);
    }

    @Override
    protected void initView() {
        ((TextView) getView().findViewById(R.id.title)).setText(getResources().getStringArray(R.array.main_titles)[1]);
        // The search bar opens a separate search screen; no query is passed along.
        getView().findViewById(R.id.classic_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ClassicSearchActivity.class));
            }
        });

        // List order is grid order. Ten entries in four columns give rows of 4, 4 and 2.
        List<ClassicIconBeen> icons = new ArrayList<>();
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_book, "医书"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_encyclopedia, "百科"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_medicine, "方剂"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_cpmedicine, "中成药"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_material, "药材"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_diet, "药膳"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_pulse, "脉象"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_tongue, "舌象"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_symptom, "症状"));
        icons.add(new ClassicIconBeen(R.mipmap.ic_classic_record, "医案"));

        RecyclerView grid = (RecyclerView) getView().findViewById(R.id.classic_icons);
        // The 4 here sets the column count; changing it reflows the ten icons.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        grid.setAdapter(new CommonAdapter<ClassicIconBeen>(icons, R.layout.item_classic_icon) {
            @Override
            public void convert(CommonHolder holder, final ClassicIconBeen item, int position) {
                holder.setImageResource(R.id.icon, item.icon);
                holder.setText(R.id.title, item.title);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(item);
                    }
                });
            }
        });
    }

    /**
     * Dispatch uses the icon resource id, not the title or position. Changing an entry's icon in
     * initView without updating these checks sends that tile to the final else branch.
     */
    private void open(ClassicIconBeen item) {
        Intent intent;
        if (item.icon == R.mipmap.ic_classic_book) {
            // Book and encyclopedia entries have no activity of their own. BaseFragmentActivity
            // hosts the fragment named by its TAG.
            intent = new Intent(getContext(), BaseFragmentActivity.class)
                    .putExtra(BaseFragmentActivity.CLASS_NAME, ClassicBookFragment.TAG);
        } else if (item.icon == R.mipmap.ic_classic_encyclopedia) {
            intent = new Intent(getContext(), BaseFragmentActivity.class)
                    .putExtra(BaseFragmentActivity.CLASS_NAME, ClassicEncyclopediaFragment.TAG);
        } else if (item.icon == R.mipmap.ic_classic_medicine) {
            intent = new Intent(getContext(), MedicineActivity.class);
        } else if (item.icon == R.mipmap.ic_classic_cpmedicine) {
            intent = new Intent(getContext(), ChineseMedicineActivity.class);
        } else if (item.icon == R.mipmap.ic_classic_material) {
            intent = new Intent(getContext(), CPMedicineActivity.class);
        } else if (item.icon == R.mipmap.ic_classic_diet) {
            intent = new Intent(getContext(), DietActivity.class);
        } else if (item.icon == R.mipmap.ic_classic_pulse) {
            intent = new Intent(getContext(), PulseActivity.class);
        } else if (item.icon == R.mipmap.ic_classic_tongue) {
            intent = new Intent(getContext(), TongueActivity.class);
        } else if (item.icon == R.mipmap.ic_classic_symptom) {
            intent = new Intent(getContext(), SymptomActivity.class);
        } else {
            // This branch covers the record icon and any icon not matched above.
            intent = new Intent(getContext(), MedicineRecordActivity.class);
        }
        startActivity(intent);
    }
}
