/*
 * Lets the user withdraw an available balance to a chosen bank card. The balance arrives as the
 * "Money" intent extra. The screen then asks the server for a default card, or opens the card
 * picker when none comes back, and the chosen card's id goes into mMap. Submitting validates the
 * amount, checks whether a pay password exists, asks for it in a dialog and verifies it with the
 * amount. Only then is mMap (card id, amount, password) sent to the withdraw call, and on success
 * the screen reports RESULT_OK and closes itself.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.C;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.BankCardBeen;
import com.obneren.jinjiadoctor.ui.dialog.PayPasswordDialog;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BankCardWithdrawFragment extends BaseActivity {

    public static final String TAG = "com.obneren.jinjiadoctor"
        + ".ui.user.BankCardWithdrawFragment";
    /**
     * Request parameters gathered across the screen: bankcard_id from the default-card call or the
     * picker, amount from submit, and payPassword after verification. The map is never cleared, so
     * a later submit overwrites these keys in place.
     */
    private Map<String, String> mMap = new HashMap<>();

    @Bind(R.id.picture)
    ImageView mPicture;
    @Bind(R.id.bank_card_money)
    EditText mMoney;
    @Bind(R.id.bank_card_total)
    TextView mTotal;
    @Bind(R.id.name)
    TextView mName;

    /**
     * Withdrawable balance parsed in initView and used for the hint, the total label and the
     * fill-all button.
     */
    double money;

    /**
     * Kept as fields so the success path in gotoWithdraw can dismiss both dialogs, whether from
     * the button or from its timer.
     */
    PayPasswordDialog passwordDialog;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_bank_card_withdraw);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 matches the one withdraw uses to open the card picker; the picked card
        // comes back as a parcelable under "data".
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (data != null) {
                BankCardBeen item = data.getParcelableExtra("data");
                mMap.put("bankcard_id", item.bankcard_id);
                // Shows the bank name and only the last four digits, e.g. a number ending in 6789
                // becomes "**** **** **** 6789".
                mName.setText(String.format(Locale.CHINA, "%s\n\n**** **** **** %s", item.bankName,
                    item.number.substring(item.number.length() - 4)));
                // bank_id is 1-based while BANK_ICONS is 0-based, so bank_id "3" selects
                // BANK_ICONS[2].
                mPicture.setImageResource(
                    C.BANK_ICONS[Integer.parseInt(item.bank_id) - 1]);
            }
        }
    }

    @Override
    protected void initView() {
        try {
            // A non-numeric Money extra falls back to zero, so the screen still opens showing ¥
            // 0.00.
            money = Double.parseDouble(getIntent().getStringExtra("Money"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            money = 0;
        }
        // Two-decimal formatting: a balance of 1234.5 shows as ¥ 1234.50 in both the hint and the
        // total.
        mMoney.setHint(String.format(Locale.CHINA, "最多可提现¥ %.2f", money));
        mTotal.setText(String.format(Locale.CHINA, "可提现金额 ¥ %.2f", money));
        mPicture.setImageResource(R.drawable.bg_btn_circle);
        // Only the hint is set, so mName.getText() stays empty until a card is chosen; submit
        // relies on that to detect a missing card.
        mName.setHint("添加提现银行卡");

        mMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        Double.parseDouble(s.toString());

                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                    }
                }
            }
        });

        // The keyboard request is deferred 200 ms through the money field's message queue, so it
        // runs after initView returns.
        mMoney.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 200);

        // The request is bound to the activity lifecycle, runs on an IO thread and delivers its
        // result on the main thread, where the views are touched.
        Api.getIntance().getService().getDefaultBankcard()
            .compose(getThis().<JsonObject>bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseResult() {
                @Override
                protected void onSuccess(JsonObject o) {
                    // A reply carrying an "info" key is treated as having no default card: no card
                    // fields are read, and the picker opens after one second instead.
                    if (o.has("info")) {
                        mPicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                withdraw();
                            }
                        }, 1000);
                    } else {
                        // Otherwise the default card fills mMap and the label in the same way a
                        // picked card does in onActivityResult.
                        mMap.put("bankcard_id", o.get("bankcard_id").getAsString());
                        String number = o.get("number").getAsString();
                        mName.setText(
                            String.format(Locale.CHINA, "%s\n\n**** **** **** %s",
                                o.get("bankName").getAsString(),
                                number.substring(number.length() - 4)));
                        mPicture.setImageResource(
                            C.BANK_ICONS[o.get("bank_id").getAsInt() - 1]);
                    }
                }
            });
    }


    @OnClick(R.id.bank_card_container)
    public void withdraw() {
        ActivityCompat.startActivityForResult(getThis(),
            new Intent(getBaseContext(), BankCardManagerFragment.class), 10, null);
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Checks run in order (card, then amount text, then amount value); the first failure shows
        // a message and stops.
        if (TextUtils.isEmpty(mName.getText())) {
            App.showMsg("请选择提现的银行卡");
            return;
        }
        if (TextUtils.isEmpty(mMoney.getText())) {
            App.showMsg("请输入提现金额");
            return;
        }
        try {
            double m = Double.parseDouble(mMoney.getText().toString());
            // Anything below one cent, e.g. "0.001", is rejected; a non-numeric entry throws and
            // is caught below with only a stack trace.
            if (m < 0.01) {
                App.showMsg("提现金额至少大于¥ 0.01");
                return;
            }

            // String.valueOf drops trailing zeros, so an entry of "12.50" is stored as "12.5".
            mMap.put("amount", String.valueOf(m));


            for (String key : mMap.keySet()) {
                // payPassword can already be in mMap from an earlier successful verification, so
                // its value is masked in the log.
                KLog.e(key + "  " + ("payPassword".equals(key) ? "***" : mMap.get(key)));
            }

            Api.getIntance().getService()
                .judgePayPassword()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Status 0 means no pay password is set yet; the dialog only offers to
                        // open the setup screen and does not continue the withdrawal.
                        if (o.get("status").getAsInt() == 0) {
                            new AlertDialog.Builder(getThis()).setMessage("您还尚未设置支付密码，是否立即设置?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(
                                            new Intent(getBaseContext(), PayPasswordActivty.class));
                                    }
                                }).show();
                        } else {
                            passwordDialog = new PayPasswordDialog();
                            passwordDialog.setListener(new PayPasswordDialog.PayPasswordSuccessListener() {

                                @Override
                                public void success(final String content) {
                                    // The entered password is verified together with the amount
                                    // already in mMap; only a successful reply stores the password
                                    // and proceeds.
                                    Api.getIntance().getService().verPayPassword(mMap.get("amount"), content)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(getThis().<JsonObject>bindToLifecycle())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject o) {
                                                mMap.put("payPassword", content);
                                                gotoWithdraw();
                                            }
                                        });


                                }
                            });
                            passwordDialog.show(getSupportFragmentManager(), "PayPasswordDialog");
                        }
                    }
                });

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.bank_card_all)
    public void all() {
        // Fills the field with the whole balance at two decimals, e.g. 88.0 becomes "88.00".
        mMoney.setText(String.format(Locale.CHINA, "%.2f", money));
    }

    /**
     * Sends the collected mMap to the server. On success the screen closes either when the user
     * confirms the dialog or after two seconds.
     */
    private void gotoWithdraw() {
        Api.getIntance().getService().withdraw(mMap)
            .compose(getThis().<JsonObject>bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseResult() {
                @Override
                protected void onSuccess(JsonObject o) {
                    // RESULT_OK is set as soon as the server accepts, before either closing path
                    // runs.
                    setResult(Activity.RESULT_OK);
                    alertDialog = new AlertDialog.Builder(getThis()).setMessage("已受理，请耐心等待")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (passwordDialog != null) {
                                    // dismissAllowingStateLoss avoids an exception if the password
                                    // dialog is dismissed after the activity state was saved.
                                    passwordDialog.dismissAllowingStateLoss();
                                }
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }).create();
                    alertDialog.show();
                    // Auto-close after 2 s; dismissing the alert dialog here keeps it from
                    // outliving the finished activity.
                    mPicture.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (passwordDialog != null) {
                                passwordDialog.dismissAllowingStateLoss();
                            }
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 2000);
                }
            });
    }
}
