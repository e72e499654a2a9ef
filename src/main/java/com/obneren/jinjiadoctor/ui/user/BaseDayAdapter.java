/*
 * Base adapter for a 32-cell weekly schedule grid. Cell 0 is a blank corner, cells 1-7 label today
 * and the next six days, and cells 8, 16 and 24 label morning, afternoon and evening. The
 * remaining 21 cells each show one slot from the supplied list. Tapping a slot cell asks the
 * subclass whether to react; if it agrees, mItemList keeps at most one slot selected and the grid
 * is redrawn. Subclasses supply the click and long-click handling and may add extra binding in
 * onBindViewChild.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.ClinicAddressBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import me.oo.recyclerview.CommonHolder;

public abstract class BaseDayAdapter
    extends RecyclerView.Adapter<CommonHolder> {
    private String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};


    /**
     * Selection state keyed by adapter position, holding only the 21 slot cells; the constructor's
     * loop fills it.
     */
    protected LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();
    private List<ClinicAddressBeen> mDatas;
    /**
     * Captured once in the constructor and used by onBindViewHolder to name the header days.
     */
    private int weekday;
    private int itemSize;

    public BaseDayAdapter(Context context, List<ClinicAddressBeen> mDatas) {
        this.mDatas = mDatas;

        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);

        //weekday 为对应的 dayofweek 1:周日 2:周一 3:周二 ...
        weekday = c.get(Calendar.DAY_OF_WEEK);

        int screenWidth = UIUtils.getScreenWidth(context);
        // Eight equal square cells per row after 40dp of margin, e.g. a 1080 px screen where 40dp
        // is 120 px gives 120 px cells.
        itemSize = (screenWidth - UIUtils.dp2px(context, 40)) / 8;


        // Incrementing i at 15 and 23 makes the loop skip 16 and 24, the row-label cells, which
        // leaves keys 9-15, 17-23 and 25-31.
        for (int i = 9; i < 32; i++) {
            mItemList.put(i, State.INACTIVE);
            if (i == 15 || i == 23) {
                i++;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;//用来做占位，去掉左上角
        }

        if (position > 0 && position <= 7) {
            return 2;
        }

        if (position == 8 || position == 16 || position == 24) {
            return 3;
        }


        // Slot cells fall through to the default view type 0.
        return super.getItemViewType(position);
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonHolder holder = null;
        if (viewType == 1) {
            holder = CommonHolder.get(parent.getContext(), parent, R.layout.item_day_head);
        } else {
            holder = CommonHolder.get(parent.getContext(), parent, R.layout.item_day_title);
        }

        // Every cell, headers included, is forced square at itemSize.
        holder.itemView.getLayoutParams().width = itemSize;
        holder.itemView.getLayoutParams().height = itemSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(final CommonHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {

        } else if (viewType == 2) {
            if (position == 1) {
                Date today = new Date();

                Calendar c = Calendar.getInstance();
                c.setTime(today);
                holder.setText(R.id.title,
                    String.format(Locale.CHINA, "今天\n%d/%d", c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.MONTH) + 1));
            } else {
                Date today = new Date();

                Calendar c = Calendar.getInstance();
                c.setTime(today);
                // Position 2 is tomorrow, so the date advances by position - 1 days.
                c.add(Calendar.DAY_OF_YEAR, position - 1);
                // (weekday + position - 2) % 7 indexes weeks from Sunday: on a Monday (weekday 2),
                // position 2 gives index 2, which is 周二.
                holder.setText(R.id.title,
                    String.format(Locale.CHINA, "%s\n%d/%d",
                        weeks[((weekday + position - 2) % 7)],
                        c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.MONTH) + 1));
            }
        } else if (viewType == 3) {
            if (position == 8) {
                holder.setText(R.id.title, "上午");
            } else if (position == 16) {
                holder.setText(R.id.title, "下午");
            } else {
                holder.setText(R.id.title, "晚上");
            }
        } else {


            final ClinicAddressBeen item = getItem(position);


            // A cell is highlighted only when it is ACTIVE and its slot isSure; otherwise it is
            // painted white.
            if (mItemList.containsKey(holder.getAdapterPosition())) {
                if ((mItemList.get(
                    holder.getAdapterPosition())).equals(State.ACTIVE) && item.isSure()) {

                    holder.setBackgroundResource(R.id.title, R.color.select_text);
                } else {

                    holder.setBackgroundResource(R.id.title, R.color.white);
                }
            }

            if (item.isSure()) {
                holder.setText(R.id.title, "出诊");
            } else {
                holder.setText(R.id.title, "");
            }

            onBindViewChild(holder, item);


            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickViewChild(holder, item)) {

                        // Tapping the active cell clears it; tapping another cell first clears
                        // every entry, so at most one cell is ACTIVE.
                        if (mItemList.containsKey(holder.getAdapterPosition())) {
                            if ((mItemList.get(
                                holder.getAdapterPosition())).equals(State.ACTIVE)) {

                                mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                            } else {
                                for (int pos : mItemList.keySet()) {
                                    mItemList.put(pos, State.INACTIVE);
                                }

                                mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                            }
                        }
                        // A full refresh repaints the previously selected cell too.
                        notifyDataSetChanged();
                    }
                }
            });

            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onClickViewLongChild(holder, item);
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // Fixed at 32: one header row of eight plus three rows, each of a label and seven slots.
        return 32;
    }


    /**
     * Maps a slot position to its list index by subtracting the label cells before it: 9-15 map to
     * 0-6, 17-23 to 7-13 and 25-31 to 14-20, so mDatas needs 21 entries. Header and label
     * positions return null.
     */
    public ClinicAddressBeen getItem(int positon) {
        if (positon > 8 && positon < 16) {
            return mDatas.get(positon - 9);
        } else if (positon > 16 && positon < 24) {
            return mDatas.get(positon - 10);
        } else if (positon > 24) {
            return mDatas.get(positon - 11);
        }

        return null;
    }


    protected void onBindViewChild(CommonHolder holder, ClinicAddressBeen item) {

    }

    protected abstract boolean onClickViewChild(CommonHolder holder, ClinicAddressBeen item);

    protected abstract boolean onClickViewLongChild(CommonHolder holder, ClinicAddressBeen item);
}
