/*
 * Shows a doctor's qualification form and sends it for approval. initView loads the current
 * approval record, fills in the form from it, and locks the form unless the status is unapproved
 * or a failed approval. Each image slot opens a one-picture picker. onActivityResult uploads the
 * chosen file to object storage through updateAvatar, which records the stored name in the shared
 * map. submit checks the fields and map entries in a fixed order, copies the text fields into the
 * map, and posts the whole map.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.DoctorTitleBeen;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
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
import java.util.Map;

import me.oo.aliyun.oss.model.PutObjectResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QualityActivity extends BaseActivity {

    /**
     * The fields are package-visible rather than private because the generated binder assigns them
     * directly.
     */
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.submit)
    Button mSubmit;
    @Bind(R.id.name)
    EditText mName;
    @Bind(R.id.sex_male)
    CheckBox mSexMale;
    @Bind(R.id.sex_female)
    CheckBox mSexFemale;
    @Bind(R.id.id_card)
    EditText mIdCard;

    @Bind(R.id.id_card_front)
    ImageView mIdCardFront;
    @Bind(R.id.id_card_front_container)
    ViewGroup mIdCardFrontContainer;

    @Bind(R.id.id_card_reverse)
    ImageView mIdCardReverse;
    @Bind(R.id.id_card_reverse_container)
    ViewGroup mIdCardReverseContainer;

    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.avatar_container)
    ViewGroup mAvatarContainer;

    @Bind(R.id.professional_certificate)
    ImageView mProfessionalCertificate;
    @Bind(R.id.professional_certificate_container)
    ViewGroup mProfessionalCertificateContainer;

    @Bind(R.id.professional_title)
    ImageView mProfessionalTitle;
    @Bind(R.id.professional_title_container)
    ViewGroup mProfessionalTitleContainer;

    @Bind(R.id.professional_job_container)
    ViewGroup mProfessionalJobContainer;
    @Bind(R.id.professional_job)
    TextView mProfessionalJob;

    /**
     * Holds every value to be posted, keyed by the server's field names. It also keeps helper keys
     * such as id_card_front and certification_title, which submit joins into comma lists; these
     * helper keys are sent too. The map is filled by the prefill in initView, by uploads, by the
     * sex listeners and by the title picker.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled picker leaves the map and the images unchanged.
        if (resultCode == -1) {
            // The picker was started with maxCount 1, so only the first returned Uri is used, and
            // its file path is what gets uploaded.
            ArrayList<Uri> list = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
            // Request codes 11 to 15 match the ones set in click. The final else covers 15, the
            // title photo, and would also catch any other code.
            if (requestCode == 11) {
                updateAvatar(list.get(0).getPath(), "id_card_front", mIdCardFront);
            } else if (requestCode == 12) {
                updateAvatar(list.get(0).getPath(), "id_card_reverse", mIdCardReverse);
            } else if (requestCode == 13) {
                updateAvatar(list.get(0).getPath(), "picture", mAvatar);
            } else if (requestCode == 14) {
                updateAvatar(list.get(0).getPath(), "certification_certificate", mProfessionalCertificate);
            } else {
                updateAvatar(list.get(0).getPath(), "certification_title", mProfessionalTitle);
            }
        }
    }

    @Override
    protected void initView() {
        // The dialog cannot be dismissed by the user, so the form cannot be edited before the
        // status is known and the form is locked or filled.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "LoadingDialog");
        // bindToLifecycle ties the request to the activity's lifecycle. The call runs on the io
        // scheduler and the callbacks run on the main thread, where views may be touched.
        Api.getIntance().getService().getDoctorApprovalInfo()
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // Dismissing first closes the loading dialog on the error path as well as
                        // the success path, before the base class handles the result.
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
                        // "unapproved" skips all of this and leaves an empty, editable form.
                        // "approving" locks the form. "approve_fail" stays editable with the old
                        // values and relabels the button for resubmission. Any other status is
                        // shown as a finished qualification and locked.
                        String status = o.get("status").getAsString();
                        if (!TextUtils.equals(status, "unapproved")) {
                            if (TextUtils.equals(status, "approving")) {
                                mTitle.setText("审核中");
                                // Hiding submit is what stops sending. The image views and their
                                // containers are both disabled because the containers carry the
                                // click listeners.
                                mSubmit.setVisibility(View.GONE);
                                mName.setEnabled(false);
                                mIdCard.setEnabled(false);

                                mAvatar.setEnabled(false);
                                mSexMale.setEnabled(false);
                                mSexFemale.setEnabled(false);

                                mIdCardFront.setEnabled(false);
                                mIdCardReverse.setEnabled(false);

                                mProfessionalCertificate.setEnabled(false);
                                mProfessionalTitle.setEnabled(false);
                                mAvatarContainer.setEnabled(false);
                                mIdCardFrontContainer.setEnabled(false);
                                mIdCardReverseContainer.setEnabled(false);
                                mProfessionalCertificateContainer.setEnabled(false);
                                mProfessionalTitleContainer.setEnabled(false);
                                mProfessionalJobContainer.setEnabled(false);
                                // The job text has its own click listener, so it must be disabled
                                // along with its container.
                                mProfessionalJob.setEnabled(false);
                            } else if (TextUtils.equals(status, "approve_fail")) {
                                mTitle.setText("审核失败");
                                mSubmit.setText("重新提交");
                            } else {
                                mTitle.setText("我的资质");
                                mSubmit.setVisibility(View.GONE);
                                mName.setEnabled(false);
                                mIdCard.setEnabled(false);

                                mAvatar.setEnabled(false);
                                mSexMale.setEnabled(false);
                                mSexFemale.setEnabled(false);

                                mIdCardFront.setEnabled(false);
                                mIdCardReverse.setEnabled(false);

                                mProfessionalCertificate.setEnabled(false);
                                mProfessionalTitle.setEnabled(false);
                                mAvatarContainer.setEnabled(false);
                                mIdCardFrontContainer.setEnabled(false);
                                mIdCardReverseContainer.setEnabled(false);
                                mProfessionalCertificateContainer.setEnabled(false);
                                mProfessionalTitleContainer.setEnabled(false);
                                mProfessionalJobContainer.setEnabled(false);
                                mProfessionalJob.setEnabled(false);
                            }
                            // Pre-filling the map lets a failed application be resubmitted without
                            // uploading the pictures again. The title id is not read from the
                            // response, so after a failure the map holds a "title" only if one is
                            // picked again.
                            map.put("realname", o.get("realname").getAsString());
                            map.put("picture", o.get("picture").getAsString());
                            map.put("id_card", o.get("id_card").getAsString());
                            map.put("sex", o.get("sex").getAsString());
                            ImageUtil.setPicture(mAvatar, o.get("picture").getAsString());
                            mName.setText(o.get("realname").getAsString());
                            mIdCard.setText(o.get("id_card").getAsString());
                            // Any sex value other than "male", including an empty one, checks the
                            // female box.
                            if (TextUtils.equals("male", o.get("sex").getAsString())) {
                                mSexMale.setChecked(true);
                            } else {
                                mSexFemale.setChecked(true);
                            }
                            // Both fields are comma-joined pairs, the format submit builds.
                            // "a.jpg,b.jpg" gives front a.jpg and reverse b.jpg. Any other number
                            // of parts leaves those images and map keys unset, so submit asks for
                            // them.
                            String[] id_card_pictures = o.get("id_card_pictures").getAsString().split(",");
                            String[] certification_pictures = o.get("certification_pictures").getAsString().split(",");
                            if (id_card_pictures.length == 2) {
                                ImageUtil.setPicture(mIdCardFront, id_card_pictures[0]);
                                ImageUtil.setPicture(mIdCardReverse, id_card_pictures[1]);
                                map.put("id_card_front", id_card_pictures[0]);
                                map.put("id_card_reverse", id_card_pictures[1]);
                            }
                            if (certification_pictures.length == 2) {
                                ImageUtil.setPicture(mProfessionalCertificate, certification_pictures[0]);
                                ImageUtil.setPicture(mProfessionalTitle, certification_pictures[1]);
                                map.put("certification_certificate", certification_pictures[0]);
                                map.put("certification_title", certification_pictures[1]);
                            }
                        }
                    }
                });


        // The response above arrives later on the main thread, after these listeners are set, so
        // the setChecked calls in onSuccess also pass through them.
        mSexMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking male unchecks female, whose listener writes "" first. Only then is
                // "male" written, so "male" ends up in the map. If female was not checked,
                // setChecked(false) changes nothing and fires no callback.
                if (isChecked) {
                    mSexFemale.setChecked(false);
                    map.put("sex", "male");
                } else {
                    // An empty value here is later overwritten by submit, which reads sex from the
                    // checkboxes.
                    map.put("sex", "");
                }
            }
        });

        mSexFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same ordering as the male listener: the male listener's "" is written first
                    // and then replaced with "female".
                    mSexMale.setChecked(false);
                    map.put("sex", "female");
                } else {
                    map.put("sex", "");
                }
            }
        });

    }

    /**
     * One handler serves the four photo containers, the title photo container and both the
     * job-title row and its text, telling them apart by view id.
     */
    @OnClick({R.id.id_card_front_container, R.id.id_card_reverse_container, R.id.avatar_container, R.id.professional_certificate_container, R.id.professional_job_container, R.id.professional_job, R.id.professional_title_container})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.id_card_front_container:
                // maxCount 1 limits the picker to a single picture, which is why onActivityResult
                // only reads the first entry.
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 11);
                break;

            case R.id.id_card_reverse_container:
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 12);
                break;

            case R.id.avatar_container:
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 13);
                break;

            case R.id.professional_certificate_container:
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 14);
                break;

            case R.id.professional_job_container:
            case R.id.professional_job:
                // The title list is fetched again on every tap, with no loading dialog.
                Api.getIntance().getService().getDoctorTitleList()
                        .compose(this.<JsonObject>getThis().bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResult() {
                            @Override
                            protected void onSuccess(JsonObject o) {
                                Gson gson = new Gson();
                                // The "titleList" array in the response is parsed into
                                // DoctorTitleBeen items for the selection dialog.
                                List<DoctorTitleBeen> dataList = gson.fromJson(o.get("titleList"), new TypeToken<List<DoctorTitleBeen>>() {
                                }.getType());
                                AddressListDialog<DoctorTitleBeen> dialog = new AddressListDialog<>();
                                dialog.setShopList(dataList);
                                dialog.setTitle("请选择一种职称");
                                dialog.setListener(new AddressListDialog.AddressListListener<DoctorTitleBeen>() {
                                    @Override
                                    public void submit(DoctorTitleBeen been) {
                                        // The id is what gets posted under "title", while the
                                        // readable name is only displayed.
                                        map.put("title", been.doctor_title_id);
                                        mProfessionalJob.setText(been.name);
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "mUserJobContainer");
                            }
                        });
                break;

            case R.id.professional_title_container:
                // Code 15 has no branch of its own in onActivityResult and is handled by its final
                // else.
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 15);
                break;
        }
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Checks stop at the first failure, which is the only one reported. The picture checks
        // look at map keys, so a slot counts as filled only after its upload has succeeded or it
        // was pre-filled from the server.
        if (TextUtils.isEmpty(mName.getText())) {
            UIUtils.requestFocus(mName);
            mName.setError("姓名为空");
        } else if (!mSexMale.isChecked() && !mSexFemale.isChecked()) {
            App.showMsg("性别为空");
        } else if (TextUtils.isEmpty(mIdCard.getText())) {
            UIUtils.requestFocus(mIdCard);
            mIdCard.setError("身份证为空");
        } else if (TextUtils.isEmpty(map.get("id_card_front"))) {
            App.showMsg("身份证正面为空");
        } else if (TextUtils.isEmpty(map.get("id_card_reverse"))) {
            App.showMsg("身份证反面为空");
        } else if (TextUtils.isEmpty(map.get("picture"))) {
            App.showMsg("医师照片为空");
        } else if (TextUtils.isEmpty(map.get("certification_certificate"))) {
            App.showMsg("职业资格照片为空");
        } else if (TextUtils.isEmpty(map.get("certification_title"))) {
            App.showMsg("职称照片为空");
        } else {
            // The current text and checkbox state replace any pre-filled or listener-written
            // values. Sex is read from the checkboxes, so an empty value left by a listener cannot
            // be sent.
            map.put("realname", mName.getText().toString());
            map.put("sex", mSexMale.isChecked() ? "male" : "female");
            map.put("id_card", mIdCard.getText().toString());
            // For example, "x.jpg" and "y.jpg" become "x.jpg,y.jpg", the form that initView splits
            // back apart.
            map.put("id_card_pictures", map.get("id_card_front") + "," + map.get("id_card_reverse"));
            map.put("certification_pictures", map.get("certification_certificate") + "," + map.get("certification_title"));
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "LoadingDialog");
            // The whole map is posted, including the helper keys for the single pictures.
            Api.getIntance().getService()
                    .approve(map)
                    .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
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
                            // The alert cannot be cancelled, so the screen closes only through the
                            // confirm button's finish().
                            new AlertDialog.Builder(getThis())
                                    .setTitle("提示").setMessage("提交成功！请静心等待审核完成").setCancelable(false)
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    });

        }
    }


    /**
     * Used for all five pictures, not just the avatar. It uploads the file, then records the
     * stored name under the given map key and shows it in the given view.
     */
    private void updateAvatar(String filePath, final String key, final ImageView v) {
        // Requires a logged-in user, whose id becomes part of the stored file name.
        User user = UserHelper.getInstance().getOnLineUser();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        // The name is a 17-digit timestamp down to the millisecond, then the user id, then
        // "_1.0000.jpg". For user id 42 it reads "<17 digits>42_1.0000.jpg", so two uploads by the
        // same user get different names unless they fall in the same millisecond.
        final String name = String.format(Locale.CHINA, "%s%d_1.0000.jpg", simpleDateFormat.format(new Date()), user.getUser_id());
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), "LoadingDialog");
        OssHelper.getInstance().updateFile(name, filePath)
                .compose(this.<PutObjectResult>getThis().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<PutObjectResult, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(PutObjectResult putObjectResult) {
                        JsonObject object = new JsonObject();
                        object.addProperty("code", 200);
                        object.addProperty("url", name);
                        return Observable.just(object);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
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
                        // The map keeps only the stored name, not a full URL, and the image is
                        // loaded from that same name.
                        map.put(key, name);
                        ImageUtil.setPicture(v, name);
                    }
                });
    }

}
