/*
 * Shows a clinic timetable as a grid of 21 slots and lets the doctor open a settings screen to
 * edit it. initView creates placeholder slots keyed 0 to 20 and attaches a day adapter whose taps
 * describe a slot. It then fetches the visit list; on success it fills the slots named by the
 * response keys and rotates each seven-slot row by the current weekday. setting passes the current
 * slots to ClinicHourSettingActivity, and onActivityResult replaces them with the slots it
 * returns.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClinicAddressBeen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.oo.magicstatelayout.StateLayout;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClinicHourActivity extends BaseActivity {

    @Bind(R.id.content_container)
    StateLayout mStateLayout;

    /**
     * Assigned in initView, which onActivityResult relies on having run.
     */
    RecyclerView mDayView;

    /**
     * Holds the 21 slots in display order; after a successful load that order is rotated, so a
     * slot's position no longer equals its key.
     */
    ArrayList<ClinicAddressBeen> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_hour);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one setting() uses to open the settings screen.
        if (resultCode == RESULT_OK && requestCode == 10) {
            mDatas.clear();
            // The settings screen returns its full slot list under the same hours extra that
            // setting() sends, and that list replaces the local one in place.
            ArrayList<ClinicAddressBeen> datas = data.getParcelableArrayListExtra("hours");
            mDatas.addAll(datas);
            mDayView.getAdapter().notifyDataSetChanged();
            ((TextView) mStateLayout.getContentView().findViewById(R.id.info_show)).setText("点击表中出诊查看详情");
        }
    }

    @OnClick(R.id.nav_menu_text)
    public void setting() {
        Intent intent = new Intent(getBaseContext(), ClinicHourSettingActivity.class);
        intent.putParcelableArrayListExtra("hours", mDatas);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void initView() {

        mDayView = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
        mDayView.setLayoutManager(new GridLayoutManager(getBaseContext(), 8));
        mDayView.addItemDecoration(new GridDecoration(4, 0x33000000));
        mDayView.setHasFixedSize(true);
        // Creates 21 empty slots keyed "0" to "20"; keys from the server index straight into this
        // list.
        for (int i = 0; i < 21; i++) {
            ClinicAddressBeen been = new ClinicAddressBeen();
            been.setKey(String.valueOf(i));
            mDatas.add(been);
        }
        mDayView.setAdapter(new BaseDayAdapter(getBaseContext(), mDatas) {

            @Override
            protected boolean onClickViewChild(CommonHolder holder, ClinicAddressBeen item) {
                // A tap on a slot with a visit shows its address, its area and its fee on three
                // lines, so price 30 ends with ¥30; any other slot resets the hint text.
                TextView info_show = (TextView) mStateLayout.getContentView().findViewById(R.id.info_show);
                if (item.isSure()) {
                    info_show.setText(String.format(Locale.CHINA, "%s\n%s\n挂号费用：¥%s（线下支付）", item.getAddress(), item.getArea(), item.getPrice()));
                } else {
                    info_show.setText("点击表中出诊查看详情");
                }
                return true;
            }

            @Override
            protected boolean onClickViewLongChild(CommonHolder holder, ClinicAddressBeen item) {
                return false;
            }
        });

        Api.getIntance().getService()
                .getVisitList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mStateLayout.switchWithAnimation(0);
                        // A JSON array here means there are no visits to apply; the grid keeps its
                        // empty slots but still starts at today.
                        JsonObject doctorVisitList = o.get("doctorVisitList").isJsonArray()
                                ? new JsonObject() : o.get("doctorVisitList").getAsJsonObject();
                        Set<Map.Entry<String, JsonElement>> set = doctorVisitList.entrySet();
                        Date today = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(today);
                        // Calendar numbers days from Sunday = 1 to Saturday = 7, so weekday - 1 is
                        // the number of rotation passes below.
                        int weekday = c.get(Calendar.DAY_OF_WEEK);   //tag:周几
                        for (Map.Entry<String, JsonElement> next : set) {
                            // Keys are used directly as positions, which holds because the
                            // rotation runs only after every key is applied. A non-numeric key or
                            // one outside 0..20 throws.
                            int key = Integer.parseInt(next.getKey());
                            ClinicAddressBeen been = mDatas.get(key);
                            JsonObject object = next.getValue().getAsJsonObject();
                            been.setSure(true);
                            been.setVisit_id(object.get("visit_id").getAsString());
                            been.setDoctor_id(object.get("doctor_id").getAsString());
                            been.setAddress_id(object.get("address_id").getAsString());
                            been.setAddress(object.get("address").getAsString());
                            been.setPrice(object.get("price").getAsString());
                            been.setArea(object.get("area").getAsString());
                            been.setKey(next.getKey());

                        }
                        // Each pass moves the first slot of each seven-slot row to that row's end.
                        // Removing 14, 7, 0 from the highest index down keeps the lower indices
                        // valid, and inserting at 6, 13, 20 from the lowest up puts each slot at
                        // its own row's end. On a Wednesday, weekday 4, three passes turn each row
                        // 0..6 into 3,4,5,6,0,1,2.
                        for (int i = 1; i < weekday; i++) {
                            ClinicAddressBeen d14 = mDatas.remove(14);
                            ClinicAddressBeen d7 = mDatas.remove(7);
                            ClinicAddressBeen d0 = mDatas.remove(0);
                            mDatas.add(6, d0);
                            mDatas.add(13, d7);
                            mDatas.add(20, d14);
                        }
                        // One full redraw covers both the slot updates and the reordering.
                        mDayView.getAdapter().notifyDataSetChanged();
                    }
                });
    }
}
