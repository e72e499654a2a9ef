/*
 * Screen where a patient files a paid or free consultation with a doctor. initView reads the
 * doctor, the price and the patient JSON from the launching Intent; for a patient whose status is
 * normal it calls refresh, which fetches the symptom list and only then wires the pickers, the
 * payment toggles and the submit button. Every picker writes into the shared mMap, which submit
 * validates, completes and sends to createConsultOrder by one of four routes: wallet balance after
 * a pay-password check, PayTask, a PayReq sent through IWXAPI, or a direct call when payment is
 * none. Payment outcomes posted as PayEvent reach the EventBus subscriber payResult.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ConstitutionBeen;
import com.obneren.jinjiadoctor.data.HabitBeen;
import com.obneren.jinjiadoctor.data.SelfDiagnosisBodySymptomBeen;
import com.obneren.jinjiadoctor.data.StageBeen;
import com.obneren.jinjiadoctor.data.event.PayEvent;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.dialog.ConsultOrderDialog;
import com.obneren.jinjiadoctor.ui.dialog.MultipleListDialog;
import com.obneren.jinjiadoctor.ui.dialog.PayPasswordDialog;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.ArchiveDialog;
import com.obneren.jinjiadoctor.ui.user.PayPasswordActivty;
import com.obneren.jinjiadoctor.util.KLog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.alipay.PayResult;
import me.oo.magicstatelayout.SimpleStateLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateConsultOrderActivity extends BaseActivity {


    /**
     * Bound to content_container by the ViewBinder. initView and every later view lookup search
     * inside its content view, so it must be bound before initView runs.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    TextView mDoctorName;
    TextView mPatientName;
    /**
     * The selected patient, built in initView only when patientInfo has status normal. refresh is
     * only called after it is set, so the sex check in refresh's success handler reads a non-null
     * object.
     */
    ConstitutionBeen been;
    /**
     * Request parameters sent as-is to createConsultOrder. Keys are added step by step: doctor_id
     * in initView, archive_id from the symptom response, the picker choices, payment from the
     * toggles (or none when free), and duration, disease, total_price and, for balance payments,
     * payPassword in submit.
     */
    private Map<String, String> mMap = new HashMap<String, String>();
    /**
     * Holds the latest pay-password dialog from the balance path; each attempt creates a new one.
     */
    PayPasswordDialog passwordDialog;

    /**
     * Returns true; payResult only receives PayEvent posts while the activity is registered on the
     * bus.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Runs on the main thread because it shows a dialog or finishes the activity. An event with
     * isOk false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent payEvent) {
        if (payEvent.isOk) {
            // The foreground check passes this class's fully qualified name as a literal, so
            // renaming or moving the class means updating this string too.
            if (App.isForeground(getBaseContext(), "com.obneren.jinjiadoctor.ui.main.home.consult.CreateConsultOrderActivity")) {
                ArchiveDialog archiveDialog = ArchiveDialog.newInstance("支付成功！请耐心等待，医师将尽快予以回复。");
                archiveDialog.show(getSupportFragmentManager(), "ArchiveDialog");
            } else {
                // -1 is Activity.RESULT_OK. When the success arrives while this screen is not in
                // front, the caller gets the original Intent back and the screen closes without
                // showing a dialog.
                setResult(-1, getIntent());
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout. initView dereferences mStateLayout, so the view binding must
        // already be done when it runs.
        setContentView(R.layout.activity_create_consult_order);
    }

    @Override
    protected void initView() {
        // The name views are looked up inside the state layout's content view, not the activity
        // root.
        mDoctorName = (TextView) mStateLayout.getContentView().findViewById(R.id.doctor_name);
        mPatientName = (TextView) mStateLayout.getContentView().findViewById(R.id.patient_name);

        mDoctorName.setText(getIntent().getStringExtra("doctor_name"));
        // doctor_id comes straight from the Intent; if the extra is missing, null is stored under
        // the key.
        mMap.put("doctor_id", getIntent().getStringExtra("doctor_id"));
        // price takes precedence over re_price here: because of the else-if, re_price is only read
        // when price is absent. Both are decimal strings, and parseDouble throws on a value that
        // is not a number.
        if (getIntent().hasExtra("price")) {
            // 免费咨询无需选择支付方式
            if (Double.parseDouble(getIntent().getStringExtra("price")) < 0.00000001) {
                // Values below 1e-8 count as free: for example "0" or "0.00" parse to 0.0. Payment
                // is then preset to none, which lets submit's payment check pass, and the payment
                // heading and all three payment rows are hidden.
                mMap.put("payment", "none");
                mStateLayout.getView(R.id.patient_pay_style).setVisibility(View.GONE);
                mStateLayout.getView(R.id.patient_pay_ali_container).setVisibility(View.GONE);
                mStateLayout.getView(R.id.patient_pay_wx_container).setVisibility(View.GONE);
                mStateLayout.getView(R.id.patient_pay_wallet_container).setVisibility(View.GONE);
            }
            ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_price)).setText(String.format("%s元", getIntent().getStringExtra("price")));
        } else if (getIntent().hasExtra("re_price")) {
            // Same free-price handling, applied to re_price.
            if (Double.parseDouble(getIntent().getStringExtra("re_price")) < 0.00000001) {
                mMap.put("payment", "none");
                mStateLayout.getView(R.id.patient_pay_style).setVisibility(View.GONE);
                mStateLayout.getView(R.id.patient_pay_ali_container).setVisibility(View.GONE);
                mStateLayout.getView(R.id.patient_pay_wx_container).setVisibility(View.GONE);
                mStateLayout.getView(R.id.patient_pay_wallet_container).setVisibility(View.GONE);
            }
            ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_price)).setText(String.format("%s元", getIntent().getStringExtra("re_price")));
        }

        // patientInfo must be a JSON object string containing status. For a normal patient it must
        // also carry patient_id, user_id, name, sex, age and is_default, or the getAs calls throw.
        // Any other status leaves the form unloaded, because refresh is never called.
        final JsonObject patientInfo = new JsonParser().parse(getIntent().getStringExtra("patientInfo")).getAsJsonObject();
        if (TextUtils.equals("normal", patientInfo.get("status").getAsString())) {
            been = new ConstitutionBeen();
            been.setPatient_id(patientInfo.get("patient_id").getAsString());
            been.setUser_id(patientInfo.get("user_id").getAsString());
            been.setName(patientInfo.get("name").getAsString());
            been.setSex(patientInfo.get("sex").getAsString());
            been.setAge(patientInfo.get("age").getAsString());
            been.setAge(patientInfo.get("age").getAsString());
            been.setIs_default(patientInfo.get("is_default").getAsInt());
            mPatientName.setText(been.getName());
            refresh();
        }
    }

    /**
     * Loads the patient's major-symptom list. Every listener on the form, including the one on
     * submit, is attached inside onSuccess, so until a successful response arrives none of these
     * controls has a handler.
     */
    private void refresh() {
        Api.getIntance().getService()
                .getMajorSymptomList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected boolean onErrorCode(JsonObject result) {
                        // Handles two specific server messages and returns true so the base class
                        // does no more with them. A missing self-diagnosis archive shows a
                        // ConsultOrderDialog that cannot be dismissed by cancel; a missing default
                        // patient opens the patient screen and closes this one.
                        if (TextUtils.equals("未找到自诊档案", result.get("message").getAsString())) {
                            mStateLayout.switchWithAnimation(0);
                            ConsultOrderDialog consultOrderDialog = new ConsultOrderDialog();
                            consultOrderDialog.setCancelable(false);
                            consultOrderDialog.show(getSupportFragmentManager(), "ConsultOrderDialog");
                        } else if (TextUtils.equals("请设置默认患者！", result.get("message").getAsString())) {
                            ActivityCompat.startActivityForResult(getThis(), new Intent(getThis(), PatientFragment.class), 10, null);
                            finish();
                        } else {
                            // Any other error code first records archive_id from the error
                            // response, then falls back to the base handling.
                            mMap.put("archive_id", result.get("archive_id").getAsString());
                            return super.onErrorCode(result);
                        }
                        return true;
                    }

                    @Override
                    protected void onSuccess(JsonObject result) {
                        // archive_id must be present in the success response. It is stored before
                        // the form is wired.
                        mMap.put("archive_id", result.get("archive_id").getAsString());
                        Gson gson = new Gson();
                        // The symptom click listener reuses this one parsed list on every tap,
                        // without fetching it again.
                        final List<SelfDiagnosisBodySymptomBeen> dataList = gson.fromJson(result.get("symptomList"), new TypeToken<List<SelfDiagnosisBodySymptomBeen>>() {
                        }.getType());
                        mStateLayout.switchWithAnimation(0);
                        mStateLayout.getContentView().findViewById(R.id.patient_symptom_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AddressListDialog<SelfDiagnosisBodySymptomBeen> addressListDialog = new AddressListDialog<SelfDiagnosisBodySymptomBeen>();
                                addressListDialog.setShopList(dataList);
                                addressListDialog.setTitle("请选择一项症状");
                                addressListDialog.setListener(new AddressListDialog.AddressListListener<SelfDiagnosisBodySymptomBeen>() {
                                    @Override
                                    public void submit(SelfDiagnosisBodySymptomBeen been) {
                                        // Picking another symptom overwrites major_symptom_id,
                                        // which submit requires before it sends anything.
                                        mMap.put("major_symptom_id", String.valueOf(been.symptom_id));

                                        ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_symptom)).setText(been.name);
                                    }
                                });
                                addressListDialog.show(getSupportFragmentManager(), "AddressListDialog");
                            }
                        });

                        mStateLayout.getContentView().findViewById(R.id.patient_habit_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the symptoms, the habit list is fetched from the server
                                // again on every tap of the habit row.
                                Api.getIntance().getService()
                                        .getHabitList()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(getThis().<JsonObject>bindToLifecycle())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject result) {
                                                Gson gson = new Gson();
                                                final List<HabitBeen> habitList = gson.fromJson(result.get("habitList"), new TypeToken<List<HabitBeen>>() {
                                                }.getType());
                                                MultipleListDialog<HabitBeen> addressListDialog = new MultipleListDialog<HabitBeen>();
                                                addressListDialog.setShopList(habitList);
                                                addressListDialog.setTitle("请选择生活习惯(多选)");
                                                addressListDialog.setListener(new MultipleListDialog.AddressListListener<HabitBeen>() {
                                                    @Override
                                                    public void submit(ArrayList<HabitBeen> been) {
                                                        // Joins the string form of each selected HabitBeen
                                                        // with commas and drops the trailing one: picks A
                                                        // and B give "A,B," and then "A,B". An empty
                                                        // selection stays "". If the joined text contains
                                                        // the none-of-the-above entry, the whole value is
                                                        // reduced to that entry alone.
                                                        String result = "";
                                                        for (HabitBeen habitBeen : been) {
                                                            result += habitBeen;
                                                            result += ",";
                                                        }
                                                        if (result.length() > 0) {
                                                            result = result.substring(0, result.length() - 1);
                                                        }
                                                        if (result.contains("无以上情况")) {
                                                            result = "无以上情况";
                                                        }
                                                        // habit is overwritten on each submit from the
                                                        // dialog; it is optional for submit.
                                                        mMap.put("habit", result);

                                                        ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_habit)).setText(result);
                                                    }

                                                    @Override
                                                    public String getContent(HabitBeen item) {
                                                        return item.name;
                                                    }
                                                });
                                                addressListDialog.show(getSupportFragmentManager(), "生活习惯");
                                            }
                                        });
                            }
                        });

                        LinearLayout patientStageContainer = (LinearLayout) mStateLayout.getContentView().findViewById(R.id.patient_stage_container);
                        // Any sex value other than "male", including null, gets the
                        // physiological-stage picker. For male patients the row is hidden and
                        // stage is never set.
                        if (!"male".equals(been.getSex())) {
                            patientStageContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Like habits, the stage list is fetched from the server again
                                    // each time the row is tapped.
                                    Api.getIntance().getService()
                                            .getStageList()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject result) {
                                                    Gson gson = new Gson();
                                                    final List<StageBeen> stageList = gson.fromJson(result.get("stageList"), new TypeToken<List<StageBeen>>() {
                                                    }.getType());
                                                    AddressListDialog<StageBeen> addressListDialog = new AddressListDialog<StageBeen>();
                                                    addressListDialog.setShopList(stageList);
                                                    addressListDialog.setTitle("请选择一项生理阶段");
                                                    addressListDialog.setListener(new AddressListDialog.AddressListListener<StageBeen>() {
                                                        @Override
                                                        public void submit(StageBeen been) {
                                                            // stage is sent as the chosen StageBeen's name, not
                                                            // as an id.
                                                            mMap.put("stage", been.name);


                                                            ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_stage)).setText(been.name);
                                                        }
                                                    });
                                                    addressListDialog.show(getSupportFragmentManager(), "生理阶段");
                                                }
                                            });
                                }
                            });
                        } else {
                            patientStageContainer.setVisibility(View.GONE);
                        }
                        // duration_unit defaults to 日 so it is never missing at submit, while the
                        // label shows 天. Choosing from the 年/月/日 list writes the same value to
                        // both.
                        mMap.put("duration_unit", "日");
                        ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_time_unit)).setText("天");
                        mStateLayout.getContentView().findViewById(R.id.patient_time_unit_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A fixed local list; choosing from it needs no server call.
                                ArrayList<String> datas = new ArrayList<>();
                                datas.add("年");
                                datas.add("月");
                                datas.add("日");

                                AddressListDialog<String> addressListDialog = new AddressListDialog<String>();
                                addressListDialog.setShopList(datas);
                                addressListDialog.setTitle("请选择一项持续时间单位");
                                addressListDialog.setListener(new AddressListDialog.AddressListListener<String>() {
                                    @Override
                                    public void submit(String been) {
                                        mMap.put("duration_unit", been);
                                        ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_time_unit)).setText(been);
                                    }
                                });
                                addressListDialog.show(getSupportFragmentManager(), "AddressListDialog");
                            }
                        });

                        LinearLayout patient_pay_ali_container = (LinearLayout) mStateLayout.getContentView().findViewById(R.id.patient_pay_ali_container);

                        LinearLayout patient_pay_wx_container = (LinearLayout) mStateLayout.getContentView().findViewById(R.id.patient_pay_wx_container);

                        LinearLayout patient_pay_wallet_container = (LinearLayout) mStateLayout.getContentView().findViewById(R.id.patient_pay_wallet_container);

                        final ImageView patient_pay_ali = (ImageView) mStateLayout.getContentView().findViewById(R.id.patient_pay_ali);

                        final ImageView patient_pay_wx = (ImageView) mStateLayout.getContentView().findViewById(R.id.patient_pay_wx);

                        final ImageView patient_pay_wallet = (ImageView) mStateLayout.getContentView().findViewById(R.id.patient_pay_wallet);

                        // The three payment rows act as a single choice that can be switched off.
                        // Tapping an unselected row selects its icon, clears the other two and
                        // sets payment. Tapping the selected row clears it and removes payment, so
                        // submit then refuses with its choose-a-payment message. For free orders
                        // these rows are hidden and payment keeps none.
                        patient_pay_ali_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (patient_pay_ali.isSelected()) {
                                    patient_pay_ali.setSelected(false);
                                    mMap.remove("payment");
                                } else {
                                    patient_pay_ali.setSelected(true);
                                    patient_pay_wx.setSelected(false);
                                    patient_pay_wallet.setSelected(false);
                                    // alipay, wxpay and balance are the exact values submit
                                    // dispatches on.
                                    mMap.put("payment", "alipay");
                                }
                            }
                        });

                        patient_pay_wx_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (patient_pay_wx.isSelected()) {
                                    patient_pay_wx.setSelected(false);
                                    mMap.remove("payment");
                                } else {
                                    patient_pay_ali.setSelected(false);
                                    patient_pay_wx.setSelected(true);
                                    patient_pay_wallet.setSelected(false);
                                    mMap.put("payment", "wxpay");
                                }
                            }
                        });

                        patient_pay_wallet_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (patient_pay_wallet.isSelected()) {
                                    patient_pay_wallet.setSelected(false);
                                    mMap.remove("payment");
                                } else {
                                    patient_pay_ali.setSelected(false);
                                    patient_pay_wx.setSelected(false);
                                    patient_pay_wallet.setSelected(true);
                                    mMap.put("payment", "balance");
                                }
                            }
                        });

                        // The button delegates to the activity's submit(), so validation runs
                        // again on every press.
                        final View submit = mStateLayout.getContentView().findViewById(R.id.submit);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreateConsultOrderActivity.this.submit();
                            }
                        });
                    }
                });
    }

    /**
     * Checks in this order: a symptom was picked, a duration was typed, a payment is set. The
     * first failure shows a toast and returns with mMap unchanged. After that it copies the
     * duration and disease text, sets total_price, applies the free override again and routes by
     * payment.
     */
    private void submit() {
        if (!mMap.containsKey("major_symptom_id")) {
            App.showMsg("请选择一项症状");
            return;
        }
        if (TextUtils.isEmpty(((TextView) mStateLayout.getContentView().findViewById(R.id.patient_time)).getText())) {
            App.showMsg("请输入症状持续时间");
            return;
        }

        if (!mMap.containsKey("payment")) {
            App.showMsg("请选择支付方式");
            return;
        }
        mMap.put("duration", ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_time)).getText().toString());
        // The disease text is not validated and may be empty.
        mMap.put("disease", ((TextView) mStateLayout.getContentView().findViewById(R.id.patient_disease)).getText().toString());

        if (getIntent().hasExtra("price")) {
            mMap.put("total_price", getIntent().getStringExtra("price"));
        }
        // re_price is written second, so when both extras exist it is the value sent as
        // total_price.
        if (getIntent().hasExtra("re_price")) {
            mMap.put("total_price", getIntent().getStringExtra("re_price"));
        }

        // Forces payment to none whenever the price in use is below 1e-8. A free order therefore
        // goes down the direct createConsultOrder branch whatever the toggles held.
        if (getIntent().hasExtra("price") && Double.parseDouble(getIntent().getStringExtra("price")) < 0.00000001) {
            mMap.put("payment", "none");
        } else if (getIntent().hasExtra("re_price") && Double.parseDouble(getIntent().getStringExtra("re_price")) < 0.00000001) {
            mMap.put("payment", "none");
        }
        // Balance path. The server is first asked whether a pay password exists. Status 0 offers
        // to open the password setup screen, and no order is created on that run. Otherwise the
        // password dialog collects the password and verPayPassword checks it against total_price;
        // only a successful check stores payPassword and calls payBalance.
        if (TextUtils.equals(mMap.get("payment"), "balance")) {
            Api.getIntance().getService()
                    .judgePayPassword()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject result) {
                            if (result.get("status").getAsInt() == 0) {
                                new AlertDialog.Builder(getThis()).setMessage("您还尚未设置支付密码，是否立即设置?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the setup screen only; the user has to press
                                        // submit again afterwards.
                                        startActivity(new Intent(getBaseContext(), PayPasswordActivty.class));
                                    }
                                }).show();
                            } else {
                                passwordDialog = new PayPasswordDialog();
                                passwordDialog.setListener(new PayPasswordDialog.PayPasswordSuccessListener() {
                                    @Override
                                    public void success(final String content) {
                                        Api.getIntance().getService()
                                                .verPayPassword(mMap.get("total_price"), content)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .compose(getThis().<JsonObject>bindToLifecycle())
                                                .subscribe(new BaseResult() {
                                                    @Override
                                                    protected void onSuccess(JsonObject result) {
                                                        // payPassword stays in mMap, so it is sent with the
                                                        // order, and the log loops below skip it.
                                                        mMap.put("payPassword", content);
                                                        payBalance();
                                                    }
                                                });
                                    }
                                });
                                passwordDialog.show(getSupportFragmentManager(), "PayPasswordDialog");
                            }
                        }
                    });
        } else if (TextUtils.equals(mMap.get("payment"), "alipay")) {
            // Logs each request parameter except payPassword before the order is created.
            for (String s : mMap.keySet()) {
                if ("payPassword".equals(s)) {
                    continue;
                }
                KLog.e(s + "  " + mMap.get(s));
            }
            payAli();
        } else if (TextUtils.equals(mMap.get("payment"), "wxpay")) {
            for (String s : mMap.keySet()) {
                if ("payPassword".equals(s)) {
                    continue;
                }
                KLog.e(s + "  " + mMap.get(s));
            }
            payWx();
        } else {
            for (String s : mMap.keySet()) {
                if ("payPassword".equals(s)) {
                    continue;
                }
                KLog.e(s + "  " + mMap.get(s));
            }
            // payment none and any value not matched above end up here. The order is created
            // directly, and a success shows the same confirmation dialog as a completed payment.
            Api.getIntance().getService()
                    .createConsultOrder(mMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject result) {
                            ArchiveDialog archiveDialog = ArchiveDialog.newInstance("支付成功！请耐心等待，医师将尽快予以回复。");
                            archiveDialog.show(getSupportFragmentManager(), "ArchiveDialog");
                        }
                    });
        }

    }

    /**
     * Creates the order from mMap, which by now includes the verified payPassword. The
     * confirmation dialog is shown only on the server's OK response.
     */
    private void payBalance() {
        Api.getIntance().getService()
                .createConsultOrder(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        ArchiveDialog archiveDialog = ArchiveDialog.newInstance("支付成功！请耐心等待，医师将尽快予以回复。");
                        archiveDialog.show(getSupportFragmentManager(), "ArchiveDialog");
                    }
                });
    }

    /**
     * Creates the order, then runs PayTask.pay on an io thread with the returned info string. pay
     * returns its result only when the payment flow ends, so the call is kept off the main thread.
     * An OK response is replaced by an object whose info is the result string from pay; any other
     * response passes through unchanged to BaseResult's error handling.
     */
    private void payAli() {
        Api.getIntance().getService()
                .createConsultOrder(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        KLog.e(jsonObject);
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            JsonObject object = new JsonObject();

                            object.addProperty("code", "200");
                            PayTask alipay = new PayTask(getThis());
                            // info from the order response must be present, or getAsString throws
                            // inside the stream.
                            String result = alipay.pay(jsonObject.get("info").getAsString(), true);
                            object.addProperty("info", result);
                            return object;
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        PayResult payResult = new PayResult(result.get("info").getAsString());

                        String resultStatus = payResult.getResultStatus();
                        // resultStatus 为“9000”或“8000”时按支付成功处理
                        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                            ArchiveDialog archiveDialog = ArchiveDialog.newInstance("支付成功！请耐心等待，医师将尽快予以回复。");
                            archiveDialog.show(getSupportFragmentManager(), "ArchiveDialog");
                        } else {
                            // For any other status, the memo text from the pay result is shown as
                            // a toast.
                            App.showMsg(payResult.getMemo());
                        }
                    }
                });
    }

    /**
     * Creates the order, copies the prepay fields of an OK response into a PayReq and sends it
     * through the app's IWXAPI on an io thread. The replacement object's info holds the boolean
     * returned by sendReq. onSuccess therefore only learns whether the request was dispatched, and
     * shows an order-failure toast when it was not; the payment outcome is not handled here.
     */
    private void payWx() {
        Api.getIntance().getService()
                .createConsultOrder(mMap)
                .subscribeOn(Schedulers.io())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        if (jsonObject.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            PayReq req = new PayReq();
                            // appid, partnerid, prepayid, noncestr, timestamp, sign and package
                            // must all be present in the response, or getAsString throws inside
                            // the stream.
                            req.appId = jsonObject.get("appid").getAsString();
                            req.partnerId = jsonObject.get("partnerid").getAsString();
                            req.prepayId = jsonObject.get("prepayid").getAsString();
                            req.nonceStr = jsonObject.get("noncestr").getAsString();
                            req.timeStamp = jsonObject.get("timestamp").getAsString();
                            req.sign = jsonObject.get("sign").getAsString();
                            req.packageValue = jsonObject.get("package").getAsString();
                            JsonObject object = new JsonObject();
                            object.addProperty("code", "200");
                            object.addProperty("info", App.getApp().getIWXAPI().sendReq(req));
                            return object;
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        if (!result.get("info").getAsBoolean()) {
                            App.showMsg("下单失败!");
                        }
                    }
                });
    }
}
