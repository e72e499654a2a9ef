/*
 * Shows and edits the signed-in doctor's profile. initView requests the homepage info, fills each
 * label, and only then attaches click handlers to the row containers, so the rows do nothing until
 * that first request succeeds. Rows edited in place (department, fee, follow-up fee) call
 * updateDoctorInfo from a dialog callback. Rows edited elsewhere (avatar, area, skills,
 * skill_detail, notice) start another activity with a request code, and the work finishes in
 * onActivityResult. Every update sends a one-key map, and a label changes only in the onSuccess
 * callback, so the screen shows what the server accepted.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.DepartmentBeen;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.ui.main.location.LocationProvinceActivity;
import com.obneren.jinjiadoctor.ui.user.binding.BindFragment;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.OssHelper;
import com.obneren.jinjiadoctor.util.UIUtils;

import greendao.entity.User;
import greendao.util.UserHelper;

import io.rong.imkit.plugin.image.PictureChooseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.oo.aliyun.oss.model.PutObjectResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each profile field pairs a TextView label with the ViewGroup row that wraps it: the row receives
 * the click and the label shows the value. All of these fields are bound by
 * DoctorDataActivity$$ViewBinder.
 */
public class DoctorDataActivity extends BaseActivity {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.DoctorUserFragment";
    @Bind(R.id.user_avatar)
    ImageView mUserAvatar;
    @Bind(R.id.user_avatar_container)
    ViewGroup mUserAvatarContainer;
    @Bind(R.id.user_nickname)
    TextView mUserNickname;
    @Bind(R.id.user_nickname_container)
    ViewGroup mUserNicknameContainer;
    @Bind(R.id.user_sex)
    TextView mUserSex;
    @Bind(R.id.user_sex_container)
    ViewGroup mUserSexContainer;
    @Bind(R.id.user_phone)
    TextView mUserPhone;
    @Bind(R.id.user_phone_container)
    ViewGroup mUserPhoneContainer;
    /**
     * This row has no label of its own; it only opens the address manager.
     */
    @Bind(R.id.user_introduction_container)
    ViewGroup mUserIntroductionContainer;
    @Bind(R.id.user_binding)
    TextView mUserBinding;
    @Bind(R.id.user_binding_container)
    ViewGroup mUserBindingContainer;
    @Bind(R.id.user_department)
    TextView mUserDepartment;
    @Bind(R.id.user_department_container)
    ViewGroup mUserDepartmentContainer;
    @Bind(R.id.user_area)
    TextView mUserArea;
    @Bind(R.id.user_area_container)
    ViewGroup mUserAreaContainer;
    @Bind(R.id.user_job)
    TextView mUserJob;
    @Bind(R.id.user_job_container)
    ViewGroup mUserJobContainer;
    /**
     * As filled in initView, mUserG shows "skills", mUserJ shows "skill_detail", mUserGg shows
     * "notice", mUserFf shows "price" and mUserFz shows "re_price". mUserGf's row opens
     * ClinicHourActivity.
     */
    @Bind(R.id.user_g)
    TextView mUserG;
    @Bind(R.id.user_g_container)
    ViewGroup mUserGContainer;
    @Bind(R.id.user_j)
    TextView mUserJ;
    @Bind(R.id.user_j_container)
    ViewGroup mUserJContainer;
    @Bind(R.id.user_gg)
    TextView mUserGg;
    @Bind(R.id.user_gg_container)
    ViewGroup mUserGgContainer;
    @Bind(R.id.user_gf)
    TextView mUserGf;
    @Bind(R.id.user_gf_container)
    ViewGroup mUserGfContainer;
    @Bind(R.id.user_ff)
    TextView mUserFf;
    @Bind(R.id.user_ff_container)
    ViewGroup mUserFfContainer;
    @Bind(R.id.user_fz)
    TextView mUserFz;
    @Bind(R.id.user_fz_container)
    ViewGroup mUserFzContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every @Bind id above must exist in this layout, because the binder treats each one as
        // required.
        setContentView(R.layout.fragment_doctor_user);
    }

    /**
     * Dispatches on the request codes passed to startActivityForResult in initView: 23 is the
     * picture chooser, 25 is the location picker, 26 is the binding screen, and 27 to 29 are
     * InputActivity for skills, skill_detail and notice. Any result other than RESULT_OK, such as
     * a cancelled screen, is ignored, so nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 23) {
                //修改用户头像
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                // Only the first Uri is used. Its path is treated as a local file path and handed
                // to updateAvatar for upload.
                String cropImagePath = uris.get(0).getPath();
                updateAvatar(cropImagePath);
            } else if (requestCode == 25) {
                //填写地区
                JsonObject object = new JsonParser().parse(data.getStringExtra("address")).getAsJsonObject();
                // Exceptions raised inside this block are printed and otherwise ignored, so the
                // area label keeps its old text. A missing merger_name makes get return null, and
                // a JSON null makes getAsString throw.
                try {
                    final HashMap<String, String> map = new HashMap<>(1);
                    // The location screen returns its choice as a JSON string under "address".
                    // Only its merger_name member is sent, under the key "area".
                    map.put("area", object.get("merger_name").getAsString());
                    // The request runs on the io scheduler and its result arrives on the main
                    // thread, where views may be touched. bindToLifecycle ties the subscription to
                    // this activity's lifecycle, so the callback is not delivered once that
                    // lifecycle ends.
                    Api.getIntance()
                            .getService()
                            .updateDoctorInfo(map)
                            .compose(getThis().<JsonObject>bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseResult() {
                                @Override
                                protected void onSuccess(JsonObject o) {
                                    // merger_name is read again from the captured picker result,
                                    // not from the server reply o.
                                    mUserArea.setText(object.get("merger_name").getAsString());
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 26) {
                //绑定手机号

                //不需要做任何事情
            } else if (requestCode == 27) {
                //修改擅长
                final HashMap<String, String> map = new HashMap<>(1);
                // The edited text comes back under "content", the same key InputActivity was given
                // for prefilling. It is sent as "skills".
                map.put("skills", data.getStringExtra("content"));
                Api.getIntance()
                        .getService()
                        .updateDoctorInfo(map)
                        .compose(getThis().<JsonObject>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResult() {
                            @Override
                            protected void onSuccess(JsonObject o) {
                                // The label is re-read from the captured result Intent, so it
                                // shows exactly the text that was sent.
                                mUserG.setText(data.getStringExtra("content"));
                            }
                        });
            } else if (requestCode == 28) {
                //修改简介
                final HashMap<String, String> map = new HashMap<>(1);
                // Same flow as the skills branch, but the text is stored under "skill_detail" and
                // shown in mUserJ.
                map.put("skill_detail", data.getStringExtra("content"));
                Api.getIntance()
                        .getService()
                        .updateDoctorInfo(map)
                        .compose(getThis().<JsonObject>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResult() {
                            @Override
                            protected void onSuccess(JsonObject o) {
                                mUserJ.setText(data.getStringExtra("content"));
                            }
                        });
            } else if (requestCode == 29) {
                //修改公告
                final HashMap<String, String> map = new HashMap<>(1);
                // Same flow again for the "notice" text, which is shown in mUserGg.
                map.put("notice", data.getStringExtra("content"));
                Api.getIntance()
                        .getService()
                        .updateDoctorInfo(map)
                        .compose(getThis().<JsonObject>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResult() {
                            @Override
                            protected void onSuccess(JsonObject o) {
                                mUserGg.setText(data.getStringExtra("content"));
                            }
                        });
            }
        }
    }

    /**
     * Loads the profile once. Its success callback fills every label and then wires every row, so
     * if the request fails, no row gets a click handler.
     */
    @Override
    protected void initView() {
        Api.getIntance()
                .getService()
                .getDoctorHomepageInfo()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(final JsonObject o) {

                        // Apart from realname, every field is read with get(...).getAsString() and
                        // no presence check. Each field must therefore be present and non-null in
                        // the reply; otherwise the callback throws, and the labels and handlers
                        // after that point are never set.
                        ImageUtil.setAvater(mUserAvatar, o.get("picture").getAsString());
                        //真实姓名。如果无为昵称
                        if (o.has("realname") && !o.get("realname").isJsonNull()) {
                            mUserNickname.setText(UIUtils.showTextWithoutNull(o.get("realname").getAsString(), "未填写"));
                        } else {
                            mUserNickname.setText(UIUtils.showTextWithoutNull(o.get("nickname").getAsString(), "未填写"));
                        }
                        // sex goes through showTextWithoutNull with "male" as the fallback and is
                        // then compared with "male". A match picks the first label, and any other
                        // value, such as "female", picks the second.
                        mUserSex.setText(TextUtils.equals(UIUtils.showTextWithoutNull(o.get("sex").getAsString(), "male"), "male") ? "男" : "女");
                        // The mobile number passes through FormatCheckUtils.checkMobile before the
                        // placeholder fallback is applied.
                        mUserPhone.setText(UIUtils.showTextWithoutNull(FormatCheckUtils.checkMobile(o.get("mobile").getAsString()), "未填写"));
                        mUserDepartment.setText(UIUtils.showTextWithoutNull(o.get("department").getAsString(), "未填写"));
                        mUserArea.setText(UIUtils.showTextWithoutNull(o.get("area").getAsString(), "未填写"));
                        mUserJob.setText(UIUtils.showTextWithoutNull(o.get("title").getAsString(), "未填写"));
                        mUserG.setText(UIUtils.showTextWithoutNull(o.get("skills").getAsString(), "未填写"));
                        mUserJ.setText(UIUtils.showTextWithoutNull(o.get("skill_detail").getAsString(), "未填写"));
                        mUserGg.setText(UIUtils.showTextWithoutNull(o.get("notice").getAsString(), "未填写"));
                        // price and re_price are shown exactly as the server returns them. After a
                        // local edit, the two-decimal string that was sent is shown instead.
                        mUserFf.setText(UIUtils.showTextWithoutNull(o.get("price").getAsString(), "未填写"));
                        mUserFz.setText(UIUtils.showTextWithoutNull(o.get("re_price").getAsString(), "未填写"));

                        /**
                         * 修改头像
                         */
                        mUserAvatarContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent picIntent = new Intent(getBaseContext(), PictureChooseActivity.class);
                                // maxCount 1 limits the chooser to one picture, which matches
                                // onActivityResult reading only the first Uri.
                                picIntent.putExtra("maxCount", 1);
                                startActivityForResult(picIntent, 23);
                            }
                        });

                        /**
                         * 修改科室
                         */
                        mUserDepartmentContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The department list is fetched again on every click, so the
                                // dialog offers the list as the server returns it at that moment.
                                Api.getIntance()
                                        .getService()
                                        .getDepartmentList()
                                        .compose(getThis().<JsonObject>bindToLifecycle())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject data) {
                                                Gson gson = new Gson();
                                                // The TypeToken makes Gson build a
                                                // List<DepartmentBeen> rather than raw maps, which
                                                // is the element type the dialog is declared with.
                                                List<DepartmentBeen> dataList = gson.fromJson(data.get("departmentList"), new TypeToken<List<DepartmentBeen>>() {
                                                }.getType());

                                                final AddressListDialog<DepartmentBeen> dialog = new AddressListDialog<>();
                                                dialog.setShopList(dataList);
                                                dialog.setTitle("请选择一种科室");
                                                dialog.setListener(new AddressListDialog.AddressListListener<DepartmentBeen>() {
                                                    @Override
                                                    public void submit(final DepartmentBeen been) {
                                                        final HashMap<String, String> map = new HashMap<>(1);
                                                        // The chosen entry's department_id is sent, but the
                                                        // label shows its name once the update succeeds.
                                                        map.put("department_id", been.department_id);
                                                        Api.getIntance()
                                                                .getService()
                                                                .updateDoctorInfo(map)
                                                                .compose(getThis().<JsonObject>bindToLifecycle())
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new BaseResult() {
                                                                    @Override
                                                                    protected void onSuccess(JsonObject o) {
                                                                        mUserDepartment.setText(been.name);
                                                                    }
                                                                });
                                                    }
                                                });
                                                dialog.show(getSupportFragmentManager(), "mUserDepartmentContainer");
                                            }
                                        });
                            }
                        });
                        /**
                         * 修改地区
                         */
                        mUserAreaContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The result comes back to onActivityResult under request code 25,
                                // where an "address" JSON string is expected.
                                Intent intent = new Intent(getBaseContext(), LocationProvinceActivity.class);
                                startActivityForResult(intent, 25);
                            }
                        });

                        /**
                         * 修改擅长
                         */
                        mUserGContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the title, the length extra (120 here) and the current
                                // label text as "content". The edited text returns under "content"
                                // with request code 27.
                                startActivityForResult(new Intent(getBaseContext(), InputActivity.class)
                                        .putExtra("title", "输入您的擅长")
                                        .putExtra("length", 120)
                                        .putExtra("content", mUserG.getText().toString())
                                        , 27);
                            }
                        });

                        /**
                         * 修改简介
                         */
                        mUserJContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same launcher as the skills row, using request code 28 for
                                // skill_detail.
                                startActivityForResult(new Intent(getBaseContext(), InputActivity.class)
                                        .putExtra("title", "输入您的简介")
                                        .putExtra("length", 120)
                                        .putExtra("content", mUserJ.getText().toString())
                                        , 28);
                            }
                        });

                        /**
                         * 修改公告
                         */
                        mUserGgContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request code 29 for the notice, with a length extra of 250
                                // instead of 120.
                                startActivityForResult(new Intent(getBaseContext(), InputActivity.class)
                                        .putExtra("title", "输入您的公告")
                                        .putExtra("length", 250)
                                        .putExtra("content", mUserGg.getText().toString())
                                        , 29);
                            }
                        });

                        /**
                         * 修改诊费
                         */
                        mUserFfContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog's input type allows digits and a decimal point, so
                                // the content normally parses as a double.
                                final NameDialog dialog = NameDialog.newInstance("输入您的诊费", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                dialog.setListener(new NameDialog.NameSuccessListener() {
                                    @Override
                                    public void success(String content) {
                                        // Empty input is dropped without a request and without a
                                        // message.
                                        if (!TextUtils.isEmpty(content)) {
                                            try {
                                                // Text that Double.parseDouble rejects, such as a
                                                // lone ".", goes to the catch, which shows a message
                                                // instead of sending anything.
                                                double c = Double.parseDouble(content);
                                                final HashMap<String, String> map = new HashMap<>(1);
                                                // "%.2f" rounds half up to two decimals: "12.5"
                                                // becomes "12.50", "8" becomes "8.00" and "3.456"
                                                // becomes "3.46".
                                                map.put("price", String.format(Locale.CHINA, "%.2f", c));
                                                Api.getIntance()
                                                        .getService()
                                                        .updateDoctorInfo(map)
                                                        .compose(getThis().<JsonObject>bindToLifecycle())
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new BaseResult() {
                                                            @Override
                                                            protected void onSuccess(JsonObject o) {
                                                                // The label shows the formatted string from the map,
                                                                // which is the value that was sent, not the raw
                                                                // input.
                                                                mUserFf.setText(map.get("price"));
                                                            }
                                                        });
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                App.showMsg("请输入整数");
                                            }
                                        }
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "诊费");
                            }
                        });

                        /**
                         * 修改复诊诊费
                         */
                        mUserFzContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same as the fee row, except the value is sent under "re_price"
                                // and shown in mUserFz.
                                final NameDialog dialog = NameDialog.newInstance("输入您的复诊诊费", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                dialog.setListener(new NameDialog.NameSuccessListener() {
                                    @Override
                                    public void success(String content) {
                                        if (!TextUtils.isEmpty(content)) {
                                            try {
                                                double c = Double.parseDouble(content);
                                                final HashMap<String, String> map = new HashMap<>(1);
                                                map.put("re_price", String.format(Locale.CHINA, "%.2f", c));
                                                Api.getIntance()
                                                        .getService()
                                                        .updateDoctorInfo(map)
                                                        .compose(getThis().<JsonObject>bindToLifecycle())
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new BaseResult() {
                                                            @Override
                                                            protected void onSuccess(JsonObject o) {
                                                                mUserFz.setText(map.get("re_price"));
                                                            }
                                                        });
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                App.showMsg("请输入整数");
                                            }
                                        }
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "诊费");
                            }
                        });

                        /**
                         * 修改地址
                         */
                        mUserIntroductionContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBaseContext(), ShippingAddressManagerActivity.class);
                                startActivityForResult(intent, 24);
                            }
                        });

                        /**
                         * 修改出诊时间
                         */
                        mUserGfContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBaseContext(), ClinicHourActivity.class);
                                startActivityForResult(intent, 25);
                            }
                        });

                        /**
                         * 绑定手机号
                         */
                        mUserBindingContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // BindFragment is started as an activity. Its result arrives under
                                // code 26, which onActivityResult accepts without further work.
                                Intent intent = new Intent(getBaseContext(), BindFragment.class);
                                startActivityForResult(intent, 26);
                            }
                        });
                    }
                });
    }

    /**
     * Uploads the chosen file through OssHelper under a new object name, then sends that name to
     * updateUserAvatar. Only after that succeeds does it store the name on the local User record
     * and show it. A loading dialog stays open from the start until the chain ends in either a
     * value or an error.
     */
    private void updateAvatar(String filePath) {
        // Requires a signed-in user, because the user id becomes part of the object name.
        final User user = UserHelper.getInstance().getOnLineUser();
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        // The name is the time from year down to milliseconds as 17 digits, followed by the user
        // id and "_1.0000.jpg". For user id 42 it reads <17 digits>42_1.0000.jpg.
        final String name = String.format(Locale.CHINA, "%s%d_1.0000.jpg", format.format(new Date()), user.getUser_id());

        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), "LoadingDialog");

        // The upload and the flatMap both run on io. updateUserAvatar is called only after the
        // upload emits its PutObjectResult, so a failed upload goes straight to onError without
        // registering the name.
        OssHelper.getInstance()
                .updateFile(name, filePath)
                .compose(getThis().<PutObjectResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<PutObjectResult, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(PutObjectResult putObjectResult) {
                        return Api.getIntance()
                                .getService()
                                .updateUserAvatar(name);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    // onError and onNext are overridden only to close the loading dialog first;
                    // each then hands off to BaseResult's own handling.
                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        dialog.dismiss();
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // The local record and the avatar view change only after the server
                        // accepted the name. The stored value is the object name, not the local
                        // file path.
                        user.setAvatar(name);
                        UserHelper.getInstance().update(user);
                        ImageUtil.setAvater(mUserAvatar, name);
                    }
                });
    }
}
