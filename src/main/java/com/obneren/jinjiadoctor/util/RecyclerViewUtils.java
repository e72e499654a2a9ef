/*
 * Turns the outcome of a list load into adapter, footer and state-layout updates. The success
 * methods take the fetched list and treat null, empty and non-empty lists as separate cases. The
 * error methods react to a failed load. The first pair drives a paged OORecyclerView: isRefresh
 * chooses between replacing the adapter contents and appending another page, and the footer status
 * comes from comparing the adapter's getCurpage with getPagecount. The second pair drives a
 * single-page list.
 */
package com.obneren.jinjiadoctor.util;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.magicstatelayout.StateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OORecyclerView;

public class RecyclerViewUtils {
    /**
     * On refresh, null switches the state layout to state 1, an empty list replaces the adapter
     * data and shows state 2, and a non-empty list shows state 0. When not refreshing, the state
     * layout is left alone and only the footer changes.
     */
    public static void success(boolean isRefresh, List dataList, CommonAdapter mAdapter, StateLayout mStateLayout, OORecyclerView mRecyclerView) {
        if (isRefresh) {
            if (dataList == null) {
                mStateLayout.switchWithAnimation(1);
            } else if (dataList.isEmpty()) {
                mAdapter.replace(dataList);
                mStateLayout.switchWithAnimation(2);
            } else {
                mStateLayout.switchWithAnimation(0);
                mAdapter.replace(dataList);
                // Example: curpage 3 with pagecount 3 gives SATUS_DISMISS, while curpage 2 keeps
                // SATUS_LOADING so another page can load.
                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
            }
        } else {
            if (dataList == null) {
                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_ERROR);
            } else if (dataList.isEmpty()) {
                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
            } else {
                mAdapter.addAll(dataList);
                // Unlike the refresh branch, reaching the last page here sets SATUS_EMPTY rather
                // than SATUS_DISMISS. The page numbers are read after addAll.
                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_EMPTY : OOFootView.SATUS_LOADING);
            }
        }
    }

    public static void error(boolean isRefresh, CommonAdapter mAdapter, StateLayout mStateLayout, OORecyclerView mRecyclerView) {
        // A failed refresh, or a failed page load while the adapter holds no rows, switches the
        // whole layout to state 1. Otherwise the existing rows stay visible and only the footer
        // shows SATUS_ERROR.
        if (isRefresh || mAdapter.getDataList().isEmpty()) {
            mStateLayout.switchWithAnimation(1);
        } else {
            mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_ERROR);
        }
    }

    /**
     * Single-page variant with no footer handling, and the RecyclerView argument is never read. An
     * empty list switches to state 2 without replacing the adapter data.
     */
    public static void success(List dataList, CommonAdapter mAdapter, SimpleStateLayout mStateLayout, RecyclerView mRecyclerView) {
        if(dataList==null){
            mStateLayout.switchWithAnimation(1);
        }else if(dataList.isEmpty()){
            mStateLayout.switchWithAnimation(2);
        }else {
            mStateLayout.switchWithAnimation(0);
            mAdapter.replace(dataList);
        }
    }

    public static void error(CommonAdapter mAdapter, SimpleStateLayout mStateLayout) {
        // The failure state is shown only while the adapter is empty; if rows are present, nothing
        // changes.
        if(mAdapter.getDataList().isEmpty()){
            mStateLayout.switchWithAnimation(1);
        }
    }
}
