/*
 * Feeds a grouped RecyclerView from MedicineGroupEntiy groups. Every group gets a header row with
 * getHeader() and one row per MedicineBeen child, showing its name. No footer rows are produced.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.content.Context;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.obneren.jinjiadoctor.R;

import java.util.List;

/**
 * 二级分类：每个分类一个标题，下面列出该分类的方剂
 */
public class MedicineCategoryAdapter extends GroupedRecyclerViewAdapter {

    private List<MedicineGroupEntiy> mDatas;

    public MedicineCategoryAdapter(Context context, List<MedicineGroupEntiy> datas) {
        super(context);
        mDatas = datas;
    }

    public List<MedicineGroupEntiy> getDatas() {
        return mDatas;
    }

    @Override
    public int getGroupCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null children count as 0. For example, two groups with 3 children and null children give
        // 2 headers plus 3 rows, 5 rows in all.
        List<MedicineBeen> children = mDatas.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Unlike the diet CategoryAdapter, this adds a header row even when getHeader() is empty.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_classic_tongue;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_classic_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.title, mDatas.get(groupPosition).getHeader());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // name goes into the child layout's title view, the same id the header binds in its own
        // layout.
        holder.setText(R.id.title, mDatas.get(groupPosition).getChildren().get(childPosition).name);
    }
}
