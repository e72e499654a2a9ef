/*
 * Lets the doctor pick visit slots from a day grid, give each chosen slot an address and a
 * registration fee, and send all chosen slots to the server. The slot list arrives in the intent's
 * "hours" extra. initView fills slots not yet chosen with the server's default address and only
 * then attaches the grid adapter. MyCustomEditTextListener holds the slot being edited, which the
 * grid clicks, the fee watcher, the address picker result and save() all share. Switching slots or
 * saving first checks that the slot being left has both an address and a fee, and the saved list
 * goes back to the caller under the same "hours" key.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClinicAddressBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.util.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 门诊时间设置.
 */

public class ClinicHourSettingActivity extends BaseActivity {

    @Bind(R.id.recycler)
    RecyclerView mDayView;

    @Bind(R.id.clinic_address)
    TextView clinic_address;
    @Bind(R.id.clinic_free)
    EditText clinic_free;

    /**
     * Slot list from the launching intent; save() sends the chosen entries and returns this same
     * list to the caller.
     */
    ArrayList<ClinicAddressBeen> mDatas;
    /**
     * Tracks the currently selected slot; its item stays null until the first grid tap, which
     * address() and save() both check.
     */
    MyCustomEditTextListener listener = new MyCustomEditTextListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_hour_setting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one address() uses for the address picker, and address() only
        // starts it when a slot is selected, so getItem() is non-null here.
        if (resultCode == RESULT_OK && requestCode == 10) {
            listener.getItem().setAddress(data.getStringExtra("address"));
            listener.getItem().setAddress_id(data.getStringExtra("address_id"));
            listener.getItem().setArea(data.getStringExtra("area"));
            clinic_address.setText(data.getStringExtra("address"));
        }
    }

    @Override
    protected void initView() {
        mDatas = getIntent().getParcelableArrayListExtra("hours");
        clinic_free.addTextChangedListener(listener);
        mDayView.setLayoutManager(new GridLayoutManager(getBaseContext(), 8));
        mDayView.addItemDecoration(new GridDecoration(4, 0x33000000));
        mDayView.setHasFixedSize(true);
        // The adapter is attached only after the default-address request ends: on error, on a
        // non-200 code, or in onSuccess. The grid therefore stays empty until the server answers.
        Api.getIntance().getService().getDefaultVisitAddress().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mDayView.setAdapter(new CustomAdater(getBaseContext(), mDatas));
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // On a non-200 code the adapter is attached with the slots as received,
                        // before the parent's handling of the reply runs.
                        if (jsonObject.get("code").getAsInt() != 200) {
                            mDayView.setAdapter(new CustomAdater(getBaseContext(), mDatas));
                        }
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Only slots not yet marked sure take the default address, and chosen
                        // slots keep their own; without an address_id in the reply the slots stay
                        // as received.
                        if (json.has("address_id")) {
                            String address = json.get("address").getAsString();
                            String address_id = json.get("address_id").getAsString();
                            String area = json.get("area").getAsString();
                            for (ClinicAddressBeen t : mDatas) {
                                if (!t.isSure()) {
                                    t.setAddress(address);
                                    t.setAddress_id(address_id);
                                    t.setArea(area);
                                }
                            }
                        }
                        mDayView.setAdapter(new CustomAdater(getBaseContext(), mDatas));
                    }
                });
    }

    @OnClick(R.id.clinic_address_container)
    public void address() {
        // An address can only be picked for a selected slot, because onActivityResult writes the
        // result into that slot.
        if (listener.getItem() == null) {
            App.showMsg("请选择一个出诊时间");
        } else
            startActivityForResult(new Intent(getBaseContext(), VisitAddressManagerActivity.class), 10);
    }

    @OnClick(R.id.nav_menu_text)
    public void save() {
        // Only the current selection is checked here; slots the selection moved away from were
        // checked in onClickViewChild at that moment.
        ClinicAddressBeen last = listener.getItem();
        if (last != null && last.isSure()) {
            // No address and no fee just unmarks the slot and saving goes on; no address but a fee
            // unmarks it and stops with a message; an address without a fee stops with a message
            // and keeps the slot marked.
            if (TextUtils.isEmpty(last.getAddress())) {
                if (!TextUtils.isEmpty(last.getPrice())) {
                    last.setSure(false);
                    App.showMsg("出诊地址为空");
                    return;
                } else {
                    last.setSure(false);
                }
            } else {
                if (TextUtils.isEmpty(last.getPrice())) {
                    App.showMsg("挂号费用为空");
                    return;
                }
            }
        }

        // Each chosen slot becomes a member keyed by getKey(); JsonObject.add replaces an existing
        // member, so two slots with the same key leave only the later one.
        JsonObject json = new JsonObject();
        for (ClinicAddressBeen t : mDatas) {
            if (t.isSure()) {
                JsonObject data = new JsonObject();
                data.addProperty("address_id", t.getAddress_id());
                data.addProperty("visit_id", t.getVisit_id());
                data.addProperty("doctor_id", t.getDoctor_id());
                data.addProperty("address", t.getAddress());
                data.addProperty("price", t.getPrice());
                data.addProperty("area", t.getArea());
                json.add(t.getKey(), data);
            }
        }
        KLog.e(json);
        // The list is returned to the caller and the screen closed only in onSuccess, so if
        // onSuccess is not reached the user stays on this screen.
        Api.getIntance().getService().setVisit(json.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject json) {
                        App.showMsg("保存成功");
                        Intent data = new Intent();
                        data.putExtra("hours", mDatas);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
    }

    private class CustomAdater extends BaseDayAdapter {

        public CustomAdater(Context context, List<ClinicAddressBeen> data) {
            super(context, data);
        }

        /**
         * Runs the same check as save() on the previous slot before switching. On failure it
         * returns false and the selection stays. Here a fee without an address is also cleared.
         */
        @Override
        protected boolean onClickViewChild(CommonHolder holder, ClinicAddressBeen item) {
            ClinicAddressBeen last = listener.getItem();
            if (last != null && last.isSure()) {
                if (TextUtils.isEmpty(last.getAddress())) {
                    if (!TextUtils.isEmpty(last.getPrice())) {
                        last.setSure(false);
                        last.setPrice("");
                        App.showMsg("出诊地址为空");
                        return false;
                    } else {
                        last.setSure(false);
                    }
                } else {
                    if (TextUtils.isEmpty(last.getPrice())) {
                        App.showMsg("挂号费用为空");
                        return false;
                    }
                }
            }
            // The listener is pointed at the new slot before the fee field is filled, so the
            // watcher fired by setText writes into the new slot, not the one just left; a stored
            // "12.5" comes back as "12.50".
            listener.updateItem(item);
            // Selecting a slot marks it as chosen, so save() sends it unless it is cleared later.
            if (!listener.getItem().isSure()) {
                listener.getItem().setSure(true);
            }
            clinic_address.setText(item.getAddress());
            KLog.e(item);
            clinic_free.setText(item.getPrice());
            return true;
        }

        @Override
        protected boolean onClickViewLongChild(final CommonHolder holder, final ClinicAddressBeen item) {
            new AlertDialog.Builder(getThis())
                    .setTitle("提示")
                    .setMessage("需要取消此处的出诊安排吗？")
                    .setNegativeButton("不需要", null)
                    .setPositiveButton("需要", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            item.setSure(false);
                            item.setPrice("");
                            mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                            notifyItemChanged(holder.getAdapterPosition());
                            // The listener keeps pointing at the cancelled item; if it is the one
                            // being edited, its fee field is emptied, and the watcher skips that
                            // empty text.
                            if (item == listener.getItem()) {
                                clinic_free.setText("");
                            }
                        }
                    }).show();
            return true;
        }

    }

    /**
     * Holds the selected slot and writes the fee typed into clinic_free back into it.
     */
    class MyCustomEditTextListener implements TextWatcher {
        ClinicAddressBeen item;

        public void updateItem(ClinicAddressBeen item) {
            this.item = item;
        }

        public ClinicAddressBeen getItem() {
            return item;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Empty text and a missing selection are skipped, so clearing the field leaves the
            // stored price as it was; a negative value or text that is not a number only sets an
            // error and keeps the old price.
            if (item != null && !TextUtils.isEmpty(charSequence)) {
                try {
                    // Locale.CHINA gives a dot as the decimal separator, so typing "8" stores
                    // "8.00".
                    double now = Double.parseDouble(charSequence.toString());
                    if (now < 0) {
                        clinic_free.setError("请输入正确的出诊费用");
                    } else item.setPrice(String.format(Locale.CHINA, "%.2f", now));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    clinic_free.setError("请输入正确的出诊费用");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
