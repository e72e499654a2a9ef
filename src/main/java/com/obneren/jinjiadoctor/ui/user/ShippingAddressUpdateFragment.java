/*
 * Edits one shipping address. initView fills the form from the extras sent by the address list and
 * splits the area extra into city and area in map. Tapping the area opens
 * LocationProvinceActivity, and its result replaces city, area and the shown area text. submit
 * checks the four fields in order, adds the id and form values to map, sends it to
 * updateBuyAddress, and on success returns RESULT_OK and closes.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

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
import com.obneren.jinjiadoctor.widget.TextIconView;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShippingAddressUpdateFragment extends BaseActivity {

    @Bind(R.id.name_content)
    EditText mNameContent;
    @Bind(R.id.mobile_content)
    EditText mMobileContent;
    @Bind(R.id.address_content)
    TextIconView mAddressContent;
    @Bind(R.id.address_detail)
    EditText mAddressDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shipping_address_update);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                JsonParser parser = new JsonParser();
                // The picker returns its choice as a JSON string under address, and merger_name is
                // a comma list whose second and third parts become city and area.
                JsonObject province = parser.parse(data.getStringExtra("address")).getAsJsonObject();
                try {
                    String[] areas = province.get("merger_name").getAsString().split(",");
                    // areas[2] is read before any put, so a name with fewer than three parts
                    // throws into the catch and leaves map and the shown text unchanged.
                    String area = areas[2];
                    map.put("city", areas[1]);
                    map.put("area", area);
                    mAddressContent.setText(province.get("merger_name").getAsString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This map is the request body for updateBuyAddress. initView sets city and area, the picker
     * replaces them, and submit adds the remaining keys, overwriting them on each submit.
     */
    HashMap<String, String> map = new HashMap<>();
    @Override
    protected void initView() {
        mNameContent.setText(getIntent().getStringExtra("name"));
        mMobileContent.setText(getIntent().getStringExtra("mobile"));
        mAddressContent.setText(getIntent().getStringExtra("area"));
        mAddressDetail.setText(getIntent().getStringExtra("address"));

        // The area extra needs at least three comma parts; e.g. "A,B,C" gives city "B" and area
        // "C", and part 0 is never sent.
        String[] areas = getIntent().getStringExtra("area").split(",");
        map.put("city", areas[1]);
        map.put("area", areas[2]);
    }

    @OnClick({R.id.address_content})
    public void address() {
        startActivityForResult(new Intent(getBaseContext(), LocationProvinceActivity.class), 10);
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Fields are checked top to bottom and only the first empty one is focused and flagged, so
        // the request goes out only when all four have text.
        if (TextUtils.isEmpty(mNameContent.getText())) {
            UIUtils.requestFocus(mNameContent);
            mNameContent.setError("收货人姓名为空");
        } else if (TextUtils.isEmpty(mMobileContent.getText())) {
            UIUtils.requestFocus(mMobileContent);
            mMobileContent.setError("手机号为空");
        } else if (TextUtils.isEmpty(mAddressContent.getText())) {
            UIUtils.requestFocus(mAddressContent);
            mAddressContent.setError("地区为空");
        } else if (TextUtils.isEmpty(mAddressDetail.getText())) {
            UIUtils.requestFocus(mAddressDetail);
            mAddressDetail.setError("详细地址为空");
        } else {
            // The shown area text is not sent itself; only the city and area already stored in map
            // go with the id and form values.
            map.put("address_id", getIntent().getStringExtra("address_id"));
            map.put("address", mAddressDetail.getText().toString());
            map.put("name", mNameContent.getText().toString());
            map.put("mobile", mMobileContent.getText().toString());
            Api.getIntance().getService().updateBuyAddress(
                    map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JsonObject>getThis().bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject json) {
                            // RESULT_OK is returned with no data, and for request code 11 the list
                            // screen shows its edit message and reloads.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        }
    }
}
