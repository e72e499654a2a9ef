/*
 * Edits an existing visit address on the add screen's layout, relabelled by initView. initView
 * seeds the shared map from the intent extras address_id, area and address; a new pick from the
 * location picker overwrites city and area through onActivityResult; submit() validates the form,
 * stores the latest detail text and sends the map to updateVisitAddress. On success it returns
 * RESULT_OK and finishes.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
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

public class VisitAddressEditFragment extends BaseActivity {
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.area)
    TextView mArea;
    @Bind(R.id.address_content)
    EditText mAddressDetail;
    @Bind(R.id.submit)
    Button mSubmit;
    /**
     * Holds address_id for the whole edit; city, area and address start from the intent and are
     * replaced as the user changes them.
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
        // Same handling as the add screen: 10 is the request code from address(), and merger_name
        // parts 1 and 2 become city and area; with fewer parts the previous pick stays.
        if (resultCode == RESULT_OK && requestCode == 10) {
            JsonObject object = new JsonParser().parse(data.getStringExtra("address"))
                                                .getAsJsonObject();
            try {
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

    @Override
    protected void initView() {
        mTitle.setText("修改出诊地址");
        mSubmit.setText("确认修改");
        // address_id comes only from the intent and nothing later changes it, so each update
        // targets the address this screen was opened for.
        map.put("address_id", getIntent().getStringExtra("address_id"));
        String area = getIntent().getStringExtra("area");
        // The stored area must split into exactly three comma parts, as in "X,Y,Z" giving city "Y"
        // and area "Z". Any other count leaves city, area and the label unset, so submit() stops
        // on the empty area until the user picks one.
        String[] split = area.split(",");
        if (split.length == 3) {
            map.put("city", split[1]);
            map.put("area", split[2]);
            mArea.setText(area);
        }
        mAddressDetail.setText(getIntent().getStringExtra("address"));
        // Seeded so the map holds an address before submit, which overwrites it with the current
        // text.
        map.put("address", getIntent().getStringExtra("address"));
    }

    @OnClick(R.id.area_container)
    public void address() {
        startActivityForResult(new Intent(getBaseContext(), LocationProvinceActivity.class), 10);
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Same checks as the add screen, in the same order; an empty label or detail blocks the
        // request.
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
           .updateVisitAddress(map)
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
