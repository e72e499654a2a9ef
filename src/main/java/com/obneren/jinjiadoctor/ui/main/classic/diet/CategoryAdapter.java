/*
 * Feeds a grouped RecyclerView in which each DietGroupEntiy becomes one group: an optional header
 * row titled by getHeader(), followed by one row per child. A child row shows its category_title
 * and is drawn selected when the entry at the same index of getItemList() equals State.ACTIVE.
 * hasFooter returns false for every group, so no footer rows appear.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.content.Context;
import android.text.TextUtils;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ui.main.home.State;

import java.util.List;

/**
 * 筛选面板中的分类格子：每组一个标题（标题为空时不显示），子项为分类，
 * 选中状态取自该组的 getItemList()
 */
public class CategoryAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Held as given; getDatas returns this same reference.
     */
    private List<DietGroupEntiy> mDatas;

    public CategoryAdapter(Context context, List<DietGroupEntiy> datas) {
        super(context);
        mDatas = datas;
    }

    public List<DietGroupEntiy> getDatas() {
        return mDatas;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<?> children = mDatas.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // For example, a group with header "" and 3 children yields 3 rows and no header row; a
        // non-empty header adds one title row above them.
        return !TextUtils.isEmpty(mDatas.get(groupPosition).getHeader());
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
        return R.layout.item_category;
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
        DietGroupEntiy entiy = mDatas.get(groupPosition);
        holder.setText(R.id.title, entiy.getChildren().get(childPosition).category_title);
        // getItemList() is read at childPosition, so it must have at least as many entries as
        // getChildren(). setSelected lets the row's selector state show the choice.
        holder.itemView.setSelected(State.ACTIVE.equals(entiy.getItemList().get(childPosition)));
    }
}
