/*
 * Shows chapter titles with one row marked as selected. mItemList maps adapter positions to ACTIVE
 * or INACTIVE, and convert sets each row's selected state from that map. replace marks row 0
 * active and notifyCurPosition moves the mark. A tap moves the mark to the tapped row, redraws the
 * list, then calls the registered listener.
 */
package com.obneren.jinjiadoctor.ui.main.classic.book;

import android.support.annotation.NonNull;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.TopicBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;

import java.util.LinkedHashMap;
import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

public class TopicAdapter extends CommonAdapter<TopicBeen> {

    /**
     * Keyed by adapter position. A position with no entry is skipped by convert, so its recycled
     * view keeps whatever selected state it had before.
     */
    private LinkedHashMap<Integer,State> mItemList = new LinkedHashMap<>();
    private OnTopicClickListener listener;

    public TopicAdapter(@NonNull List<TopicBeen> mDatas) {
        super(mDatas, R.layout.item_topic);
    }


    @Override
    public void convert(final CommonHolder holder, final TopicBeen object, int position) {
        holder.setText(R.id.title, object.title);
        if (mItemList.containsKey(holder.getAdapterPosition())) {
            if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
        }

        holder.setOnConvertViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already active does nothing, not even the listener call.
                // Otherwise the loop below finds the first ACTIVE key, falling back to 0 when none
                // is active.
                if (mItemList.containsKey(holder.getAdapterPosition())) {
                    if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                        return;
                    } else { // 取消原来选中项的状态
                        int oldPos = 0;
                        for (int pos : mItemList.keySet()) {
                            if (mItemList.get(pos).equals(State.ACTIVE)) {
                                oldPos = pos;
                                break;
                            }
                        }
                        mItemList.put(oldPos, State.INACTIVE);
                    }
                    mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                }
                // Redraws every row so that both the old and the new selection update.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onClick(holder, object);
                }
            }
        });
    }

    @Override
    public void replace(List<TopicBeen> newList) {
        // Leaves exactly one entry per item. For example, 3 items give {0: ACTIVE, 1: INACTIVE, 2:
        // INACTIVE}. Row 0 is still put in when newList is empty, leaving a single entry.
        mItemList.clear();
        for (int i = 0, j = newList.size(); i < j; i++) {
            mItemList.put(i, State.INACTIVE);
        }

        mItemList.put(0, State.ACTIVE);
        super.replace(newList);
    }

    /**
     * curPosition becomes a key even when it lies outside the current list.
     */
    public void notifyCurPosition(int curPosition) {
        for (int pos : mItemList.keySet()) {
            mItemList.put(pos, State.INACTIVE);
        }
        mItemList.put(curPosition, State.ACTIVE);
        notifyDataSetChanged();
    }

    public void setDataNum() {
        notifyDataSetChanged();
    }

    public interface OnTopicClickListener {
        void onClick(CommonHolder holder, TopicBeen topicBeen);
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }
}
