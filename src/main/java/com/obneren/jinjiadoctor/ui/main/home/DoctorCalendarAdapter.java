/*
 * A RecyclerView adapter over CommonHolder whose constructor walks one Calendar forward a day at a
 * time and formats today and the next six days into two parallel lists, one of short weekday names
 * and one of MM/dd dates, so index i in both lists refers to the same day.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.oo.recyclerview.CommonHolder;

public class DoctorCalendarAdapter extends RecyclerView.Adapter<CommonHolder> {

    public DoctorCalendarAdapter() {
        Calendar c = Calendar.getInstance();

        //完整日期时间及周几
        SimpleDateFormat simpleDateFormat_all = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 EEEE", Locale.getDefault());
        //完整日期时间及周几
        SimpleDateFormat simpleWeekDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 EEEE", Locale.getDefault());
        //日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        //周几
        SimpleDateFormat simpleDateFormat_Week = new SimpleDateFormat("E", Locale.getDefault());

        List<String> WeekDateList = new ArrayList<>();
        List<String> DateList = new ArrayList<>();

        // Index 0 holds today because c is formatted here before the loop first advances it.
        WeekDateList.add(simpleDateFormat_Week.format(c.getTime()));//当前可以获取，所以添加
        DateList.add(simpleDateFormat.format(c.getTime()));

        // Each pass adds one day before formatting, so the lists end with seven consecutive days.
        // Calendar.add rolls across month and year ends, so 12/31 is followed by 01/01.
        for (int i = 0; i < 6; i++) {//将之后6天的日期和周几 存到容器中
            c.add(Calendar.DAY_OF_YEAR, 1);
            WeekDateList.add(simpleDateFormat_Week.format(c.getTime()));
            DateList.add(simpleDateFormat.format(c.getTime()));
        }
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
