/*
 * Collects a visit address and sends it to addVisitAddress. address() starts the location picker
 * with request code 10, and onActivityResult parses the returned JSON, stores city and area in the
 * shared map and shows the full merged name. submit() checks that the area label and the detail
 * text are both filled, adds the detail as "address" and posts the map; on success it returns
 * RESULT_OK and closes.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.location.LocationProvinceActivity;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VisitAddressAddFragment extends BaseActivity {
    @Bind(R.id.area)
    TextView mArea;
    @Bind(R.id.address_content)
    EditText mAddressDetail;
    /**
     * Request parameters built across calls: city and area from the latest successful pick,
     * address at submit time. A later pick overwrites the earlier city and area.
     */
    HashMap<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visit_address_add);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code or without RESULT_OK leave the form unchanged.
        if (resultCode == RESULT_OK && requestCode == 10) {
            JsonObject object = new JsonParser().parse(data.getStringExtra("address"))
                                                .getAsJsonObject();
            try {
                // merger_name is split on commas. Index 1 becomes city and index 2 becomes area,
                // so "A,B,C" gives city "B" and area "C". A name of fewer parts throws before
                // anything is put or shown; the exception is printed and ignored.
                String[] split = object.get("merger_name")
                                       .getAsString()
                                       .split(",");
                map.put("area", split[2]);
                map.put("city", split[1]);
                mArea.setText(object.get("merger_name")
                                    .getAsString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing to prepare: the form starts empty, and submit() refuses it until a pick fills the
     * area label.
     */
    @Override
    protected void initView() {
    }

    @OnClick(R.id.area_container)
    public void address() {
        startActivityForResult(new Intent(getBaseContext(), LocationProvinceActivity.class), 10);
    }

    @OnClick(R.id.submit)
    public void submit() {
        // The area is checked before the detail, so with both empty only the area shows an error
        // and takes focus.
        if (TextUtils.isEmpty(mArea.getText())) {
            UIUtils.requestFocus(mArea);
            mArea.setError("地区为空");
            return;
        }
        if (TextUtils.isEmpty(mAddressDetail.getText())) {
            UIUtils.requestFocus(mAddressDetail);
            mAddressDetail.setError("详细地址为空");
            return;
        }
        map.put("address", mAddressDetail.getText()
                                         .toString());
        Api.getIntance()
           .getService()
           .addVisitAddress(map)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .compose(getThis().bindToLifecycle())
           .subscribe(new BaseResult() {

               @Override
               protected void onSuccess(JsonObject o) {
                   setResult(Activity.RESULT_OK);
                   finish();
               }
           });
    }
}
