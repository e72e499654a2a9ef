/*
 * Feeds a grouped RecyclerView from a list of JSON objects, one per group. Every group has a
 * header and no footer. The header shows the group's "header" string, and each child cell shows
 * the "name" of one entry in the group's "child" array. Counts and bindings read the list each
 * time, so changes appear after the adapter is notified.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Context;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;

import java.util.ArrayList;

/**
 * 自诊档案的分组格子：每组 {header, child[{name, ...}]}，组头为“症状”“舌象”“脉象”，格子为名称
 */
public class ArchiveSelfDiagnosisInfoAdapter extends GroupedRecyclerViewAdapter {

    /**
     * The caller's list is kept by reference, so the caller and this adapter see the same groups.
     */
    private ArrayList<JsonObject> mDatas;

    public ArchiveSelfDiagnosisInfoAdapter(Context context, ArrayList<JsonObject> datas) {
        super(context);
        mDatas = datas;
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a "child" array fails here with an exception, so every group must carry
        // one, even an empty one.
        return mDatas.get(groupPosition).get("child").getAsJsonArray().size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.view_constitution_head;
    }

    @Override
    public int getFooterLayout(int viewType) {
        // No footer layout is needed because hasFooter returns false for every group.
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_archive_self_diagnosis_info_content;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.title, mDatas.get(groupPosition).get("header").getAsString());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // childPosition indexes the same "child" array that getChildrenCount counted, so child 2
        // of group 0 is group 0's child[2].
        JsonObject item = mDatas.get(groupPosition).get("child").getAsJsonArray().get(childPosition).getAsJsonObject();
        holder.setText(R.id.title, item.get("name").getAsString());
    }
}
