/*
 * Pairs a header string with a list of CategoryBeen children and a LinkedHashMap of State keyed by
 * child index, kept in insertion order.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import com.obneren.jinjiadoctor.data.CategoryBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DietGroupEntiy {
    private ArrayList<CategoryBeen> children;
    private String header;
    private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();


    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }


    public ArrayList<CategoryBeen> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CategoryBeen> children) {
        this.children = children;
    }

    public LinkedHashMap<Integer, State> getItemList() {
        return mItemList;
    }

    public void setItemList(LinkedHashMap<Integer, State> itemList) {
        mItemList = itemList;
    }

    /**
     * Puts INACTIVE for each index from 0 to size-1, e.g. keys 0, 1 and 2 for three children. Keys
     * beyond the current size keep their values, and children must be set first.
     */
    public void refresh() {
        for (int i = 0, n = children.size(); i < n; i++)
            mItemList.put(i, State.INACTIVE);
    }
}
