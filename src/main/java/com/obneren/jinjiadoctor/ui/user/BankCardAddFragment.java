/*
 * Collects a cardholder's name, ID-card number, bank and card number, and sends them to bind a
 * bank card. `initView` fills the five bank choices. `addBankName` shows them in a picker whose
 * choice sets both the visible bank name and the stored `bank_id`. `submit` checks the fields from
 * top to bottom and stops at the first one that fails. Once every check passes it adds the text
 * fields to the same parameter map, posts it, and on success closes with RESULT_OK so the caller
 * can reload its list.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.BankBeen;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BankCardAddFragment extends BaseActivity {


    @Bind(R.id.name)
    EditText mName;
    @Bind(R.id.id_card)
    EditText mIdCard;
    @Bind(R.id.bank_card_name)
    TextView mBankCardName;
    @Bind(R.id.bank_card_number)
    EditText mBankCardNumber;

    /**
     * Request parameters shared by the picker and submit: bank_id is written only by the picker,
     * and the other three keys only after validation passes, so a later attempt overwrites the
     * earlier values.
     */
    private HashMap<String, String> mMap = new HashMap<>();
    /**
     * The card list screen reads a card's bank_id as a 1-based index into its color, name and icon
     * tables, so the ids offered here have to stay within those tables.
     */
    List<BankBeen> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bank_card_add);
    }

    @Override
    protected void initView() {


        BankBeen item = new BankBeen();
        item.bank_id = "1";
        item.name = "中国建设银行";
        dataList.add(item);

        BankBeen item2 = new BankBeen();
        item2.bank_id = "2";
        item2.name = "中国农业银行";
        dataList.add(item2);

        BankBeen item3 = new BankBeen();
        item3.bank_id = "3";
        item3.name = "交通银行";
        dataList.add(item3);

        BankBeen item4 = new BankBeen();
        item4.bank_id = "4";
        item4.name = "中国工商银行";
        dataList.add(item4);

        BankBeen item5 = new BankBeen();
        item5.bank_id = "5";
        item5.name = "中国银行";
        dataList.add(item5);

    }

    @OnClick(R.id.bank_card_name_container)
    public void addBankName() {
        // A fresh dialog is built on every tap, and its listener updates the label and bank_id
        // together so the text shown and the id sent cannot disagree.
        AddressListDialog<BankBeen> dialog = new AddressListDialog<>();
        dialog.setShopList(dataList);
        dialog.setTitle("请选择一种银行");
        dialog.setListener(new AddressListDialog.AddressListListener<BankBeen>() {
            @Override
            public void submit(BankBeen been) {
                mBankCardName.setText(been.name);
                mMap.put("bank_id", been.bank_id);
            }
        });
        dialog.show(getSupportFragmentManager(), "bankList");
    }


    @OnClick(R.id.submit)
    public void submit() {

        // Only the first failing check gets focus and an error message; for example, an empty name
        // together with a bad card number reports just the name.
        if (TextUtils.isEmpty(mName.getText())) {
            UIUtils.requestFocus(mName);
            mName.setError("请输入持卡人姓名");
        } else if (TextUtils.isEmpty(mIdCard.getText())) {
            UIUtils.requestFocus(mIdCard);
            mIdCard.setError("请正确填写身份证号码");
        } else if (!EditCheckUtil.IDCardValidate(mIdCard.getText().toString())) {
            UIUtils.requestFocus(mIdCard);
            mIdCard.setError("请正确填写身份证号码");
        } else if (TextUtils.isEmpty(mBankCardName.getText())) {
            UIUtils.requestFocus(mBankCardName);
            mBankCardName.setError("请选择开户银行");
        } else if (TextUtils.isEmpty(mBankCardNumber.getText())) {
            UIUtils.requestFocus(mBankCardNumber);
            mBankCardNumber.setError("请输入银行卡号");

        } else if (!EditCheckUtil.checkBankCard(mBankCardNumber.getText().toString())) {
            UIUtils.requestFocus(mBankCardNumber);
            mBankCardNumber.setError("请正确输入银行卡号");
        } else {

            // These values are reached only after every check has passed.
            mMap.put("name", mName.getText().toString());
            mMap.put("idcard", mIdCard.getText().toString());
            mMap.put("number", mBankCardNumber.getText().toString());
            // only the keys are logged; the values hold personal and card data
            for (String key : mMap.keySet()) {
                KLog.e(key);
            }
            // bindToLifecycle ends the subscription with this screen; the request runs on the IO
            // scheduler and its result is handled on the main thread.
            Api.getIntance().getService().bindingBankcard(mMap).compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject o) {
                            // The card list screen checks for this RESULT_OK under request code 10
                            // before it shows a success message and reloads.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                    });
        }
    }

}
