/*
 * Adapter base that keeps each item's selection state in a map keyed by position. Every position
 * is reset to INACTIVE on construction and on replace. It turns the ACTIVE entries back into
 * positions or data items.
 */
package com.obneren.jinjiadoctor.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.obneren.jinjiadoctor.ui.main.home.State;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.oo.recyclerview.CommonAdapter;

public abstract class BaseSelectAdater<T> extends CommonAdapter<T> {
    //所有item的选择状态
    protected LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

    public BaseSelectAdater(@NonNull List<T> datas, @LayoutRes int layoutResId) {
        super(datas, layoutResId);
        mItemList.clear();
        for (int i = 0, j = datas.size(); i < j; i++) {
            mItemList.put(i, State.INACTIVE);
        }
    }

    @Override
    public void replace(List<T> datas) {
        // States are rebuilt after the data swap, so earlier selections are dropped even for items
        // that are still present.
        super.replace(datas);
        mItemList.clear();
        for (int i = 0, j = datas.size(); i < j; i++) {
            mItemList.put(i, State.INACTIVE);
        }
    }

    //尽量不要在activity中调取
    List<Integer> getSelectedItemListInternal() {
        // Positions come out in map order, which is ascending for a map built here; for example,
        // {0:ACTIVE, 1:INACTIVE, 2:ACTIVE} gives [0, 2].
        List<Integer> selectedItemList = new ArrayList<>();
        Set<Map.Entry<Integer, State>> entrySet = mItemList.entrySet();
        for (Map.Entry<Integer, State> item : entrySet) {
            if (item.getValue().equals(State.ACTIVE)) {
                selectedItemList.add(item.getKey());
            }
        }

        return selectedItemList;
    }

    public List<Integer> getSelectedItemList(){
        return getSelectedItemListInternal();
    }

    public void setItemList(LinkedHashMap<Integer,State> itemList) {
        // The map is used as given; its keys must be valid indexes into the current data, or
        // getSelectedList fails.
        mItemList = itemList;
    }

    public ArrayList<T> getSelectedList() {
        ArrayList<T> selectedList = new ArrayList<>();
        Set<Map.Entry<Integer, State>> entrySet = mItemList.entrySet();
        for (Map.Entry<Integer, State> item : entrySet) {
            if (item.getValue().equals(State.ACTIVE)) {
                selectedList.add(mDatas.get(item.getKey()));
            }
        }

        return selectedList;
    }
}
