/*
 * An activity that shows a form for adding a shipping address. The region comes back from
 * LocationProvinceActivity, and that result puts city and area into map. submit checks the fields
 * in a fixed order and stops at the first problem, marking that field with an error. Once all
 * checks pass, it adds address, name and mobile to map and posts the map through addBuyAddress. A
 * successful reply sets RESULT_OK and closes the screen.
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
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.TextIconView;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShippingAddressAddFragment extends BaseActivity {

    @Bind(R.id.name_content)
    EditText mNameContent;
    @Bind(R.id.mobile_content)
    EditText mMobileContent;
    @Bind(R.id.address_content)
    TextIconView mAddressContent;
    @Bind(R.id.address_detail)
    EditText mAddressDetail;

    /**
     * The request body, shared by the region result and submit. city and area are put only
     * together with the region text, so submit's non-empty region check also ensures both keys are
     * present. Keys persist between submit attempts.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shipping_address_add);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and 10 is the code used in address(). A cancelled pick leaves
        // the form and map unchanged.
        if (resultCode == -1 && requestCode == 10) {
            // The picker returns the chosen region as a JSON string under the "address" extra.
            JsonObject object = new JsonParser().parse(data.getStringExtra("address")).getAsJsonObject();
            try {
                // merger_name is split on commas. "A,B,C" gives city "B" and area "C". With fewer
                // than three parts the index throws and is caught below, before anything is put
                // or shown.
                String[] split1 = object.get("merger_name").getAsString().split(",");
                map.put("area", split1[2]);
                map.put("city", split1[1]);
                mAddressContent.setText(object.get("merger_name").getAsString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {

    }

    @OnClick(R.id.address_content)
    public void address() {
        startActivityForResult(new Intent(getBaseContext(), LocationProvinceActivity.class), 10);
    }


    @OnClick(R.id.submit)
    public void submit() {
        // Checks run top to bottom, and only the first failing field gets focus and an error. For
        // example, with an empty name, any mobile problem is not reported until the name is filled
        // in.
        if (TextUtils.isEmpty(mNameContent.getText())) {
            UIUtils.requestFocus(mNameContent);
            mNameContent.setError("收货人姓名为空");
        } else if (TextUtils.isEmpty(mMobileContent.getText())) {
            UIUtils.requestFocus(mMobileContent);
            mMobileContent.setError("手机号为空");
        } else if (!EditCheckUtil.isMobileNO(mMobileContent.getText().toString())) {
            UIUtils.requestFocus(mMobileContent);
            mMobileContent.setError("手机号格式不正确");
        } else if (TextUtils.isEmpty(mAddressContent.getText())) {
            UIUtils.requestFocus(mAddressContent);
            mAddressContent.setError("地区为空");
        } else if (TextUtils.isEmpty(mAddressDetail.getText())) {
            UIUtils.requestFocus(mAddressDetail);
            mAddressDetail.setError("详细地址为空");
        } else {
            // Text values are read at submit time, so edits made after a failed request are used
            // on the next tap.
            map.put("address", mAddressDetail.getText().toString());
            map.put("name", mNameContent.getText().toString());
            map.put("mobile", mMobileContent.getText().toString());
            // Only onSuccess closes the screen. Every other outcome is left to BaseResult's
            // handling, and the form stays open.
            Api.getIntance()
                    .getService()
                    .addBuyAddress(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject o) {
                            // RESULT_OK tells the activity that started this one that an address
                            // was added.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });

        }
    }
}
