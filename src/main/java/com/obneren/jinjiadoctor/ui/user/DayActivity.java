/*
 * Shows an 8-column, 4-row grid of 32 cells: a corner cell, seven day headers starting with today,
 * and three rows that each open with a time-of-day label followed by seven toggleable cells. The
 * 21 toggle states live in DayBeen objects created by initView. DayAdapter maps grid positions to
 * cell kinds through getItemViewType and to those objects through getItem. Tapping a cell flips
 * its flag and rebinds only that cell.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.GridDecoration;

public class DayActivity extends BaseActivity {

    @Bind(R.id.dayView)
    RecyclerView mDayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_day);
    }

    @Override
    protected void initView() {
        // Eight columns hold one label column plus seven days, so the 32 cells make four full
        // rows.
        mDayView.setLayoutManager(new GridLayoutManager(getBaseContext(), 8));
        mDayView.addItemDecoration(new GridDecoration(4, 0x33000000));
        mDayView.setHasFixedSize(true);
        // 21 states are 3 time-of-day rows × 7 days, and getItem indexes this list in row-major
        // order.
        List<DayBeen> mDatas = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            mDatas.add(new DayBeen());
        }
        mDayView.setAdapter(new DayAdapter(getBaseContext(), mDatas));
    }

    public static class DayBeen {
        public boolean sure;
    }

    public static class DayAdapter extends RecyclerView.Adapter<CommonHolder> {
        private List<DayBeen> mDatas;
        /**
         * Today's Calendar.DAY_OF_WEEK, from 1 (Sunday) to 7 (Saturday), captured once when the
         * adapter is built.
         */
        private int weekday;

        /**
         * Index 0 is Sunday, so DAY_OF_WEEK - 1 gives today's name and DAY_OF_WEEK itself gives
         * tomorrow's.
         */
        private String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        private int itemSize;

        public DayAdapter(Context context, List<DayBeen> mDatas) {
            this.mDatas = mDatas;
            Date today = new Date();

            Calendar c = Calendar.getInstance();
            c.setTime(today);
            // 1 = Sunday, 2 = Monday, etc.
            weekday = c.get(Calendar.DAY_OF_WEEK);

            int screenWidth = UIUtils.getScreenWidth(context);
            // The square cell side is the screen width minus 32dp, split across 8 columns; for
            // example, a 1080px screen where 32dp is 96px gives (1080 - 96) / 8 = 123px.
            itemSize = (screenWidth - UIUtils.dp2px(context, 32)) / 8;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the corner cell, 2 the day headers at 1..7, 3 the row labels at 8, 16 and
            // 24, and the base adapter's default covers the 21 toggle cells.
            int type;
            if (position == 0) {
                type = 1;
            } else if (position > 0 && position <= 7) {
                type = 2;
            } else if (position == 8 || position == 16 || position == 24) {
                type = 3;
            } else {
                type = super.getItemViewType(position);
            }
            return type;
        }

        @Override
        public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CommonHolder holder;
            // Only the corner cell gets the head layout; headers, row labels and toggle cells all
            // share the title layout.
            if (viewType == 1) {
                holder = CommonHolder.get(parent.getContext(), parent, R.layout.item_day_head);
            } else {
                holder = CommonHolder.get(parent.getContext(), parent, R.layout.item_day_title);
            }

            // Every cell is forced square at itemSize so the eight columns fill the width.
            holder.itemView.getLayoutParams().width = itemSize;
            holder.itemView.getLayoutParams().height = itemSize;
            return holder;
        }

        @Override
        public void onBindViewHolder(final CommonHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                // the corner header cell has nothing to bind
            } else if (viewType == 2) {
                if (position == 1) {
                    holder.setText(R.id.title, "今天");
                } else {
                    // Position 2 is tomorrow: with weekday 7 (Saturday), (7 + 2 - 2) % 7 = 0 gives
                    // Sunday, and position 7 gives (7 + 5) % 7 = 5, Friday.
                    holder.setText(R.id.title, weeks[(weekday + position - 2) % 7]);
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
                // For a toggle cell, getItem turns the grid position into a DayBeen; a null result
                // leaves the cell unbound.
                final DayBeen item = getItem(position);
                if (item != null) {
                    if (item.sure) {
                        holder.setBackgroundResource(R.id.title, R.color.colorPrimary);
                        holder.setText(R.id.title, "出诊");
                    } else {
                        holder.setBackgroundResource(R.id.title, R.color.white);
                        holder.setText(R.id.title, "");
                    }
                    holder.setOnConvertViewClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the shared DayBeen and rebinds this cell at its current
                            // adapter position, so its colour and text follow the new state.
                            item.sure = !item.sure;
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    });
                }

            }
        }

        @Override
        public int getItemCount() {
            return 32;
        }

        /**
         * Skips the label column: positions 9-15 map to items 0-6, 17-23 to 7-13 and 25-31 to
         * 14-20, while positions 0-8, 16 and 24 return null.
         */
        public DayBeen getItem(int positon) {
            if (positon > 8 && positon < 16) {
                return mDatas.get(positon - 9);
            } else if (positon > 16 && positon < 24) {
                return mDatas.get(positon - 10);
            } else if (positon > 24) {
                return mDatas.get(positon - 11);
            }
            return null;
        }
    }
}
