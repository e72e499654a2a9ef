/*
 * Screen for resubmitting a doctor's qualification details for approval. initView fills a shared
 * key-value map and the form from a JSON extra, then wires pickers for five photos, a job-title
 * dialog and a two-checkbox sex choice. Each picked photo is uploaded to OSS by updateAvatar,
 * which records the stored object name in the map under that photo's key. submit checks the form
 * and the map in a fixed order, merges the photo names into comma-joined fields and posts the
 * whole map to the approve API. On success it confirms, sets RESULT_OK and finishes.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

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
import com.obneren.jinjiadoctor.data.DoctorTitleBeen;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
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
import me.oo.magicstatelayout.StateLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApprovalResetActivity extends BaseActivity {

    @Bind(R.id.content_container)
    StateLayout mStateLayout;
    
    /**
     * Form state sent as-is by submit. It holds realname, picture, id_card, sex and title plus the
     * per-photo keys id_card_front, id_card_reverse, certification_certificate and
     * certification_title, and submit adds the two joined picture fields.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_reset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled, and the first returned Uri is used because every
        // picker here is opened with maxCount 1.
        if (resultCode == RESULT_OK) {
            ArrayList<Uri> parcelableArrayListExtra = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            // Request codes 11 to 14 match the picker buttons set in initView; any other code,
            // which from this screen is 15 for the title photo, falls to the last branch.
            if (requestCode == 11) {
                updateAvatar(parcelableArrayListExtra.get(0).getPath(), "id_card_front", (ImageView) mStateLayout.getView(R.id.id_card_front));
            } else if (requestCode == 12) {
                updateAvatar(parcelableArrayListExtra.get(0).getPath(), "id_card_reverse", (ImageView) mStateLayout.getView(R.id.id_card_reverse));
            } else if (requestCode == 13) {
                updateAvatar(parcelableArrayListExtra.get(0).getPath(), "picture", (ImageView) mStateLayout.getView(R.id.avatar));
            } else if (requestCode == 14) {
                updateAvatar(parcelableArrayListExtra.get(0).getPath(), "certification_certificate", (ImageView) mStateLayout.getView(R.id.professional_certificate));
            } else {
                updateAvatar(parcelableArrayListExtra.get(0).getPath(), "certification_title", (ImageView) mStateLayout.getView(R.id.professional_title));
            }
        }
    }

    @Override
    protected void initView() {
        // Every key read below must be present in the "data" extra, since getAsString is called on
        // each lookup without a null check.
        JsonObject je = new JsonParser().parse(getIntent().getStringExtra("data")).getAsJsonObject();
        mStateLayout.switchWithAnimation(0);
        // The map is seeded from the server values so a resubmission that leaves a field unchanged
        // still sends it.
        map.put("realname", je.get("realname").getAsString());
        map.put("picture", je.get("picture").getAsString());
        map.put("id_card", je.get("id_card").getAsString());
        map.put("sex", je.get("sex").getAsString());
        map.put("title", je.get("title").getAsString());
        
        ImageUtil.setPicture((ImageView) mStateLayout.getImageView(R.id.avatar), je.get("picture").getAsString());
        mStateLayout.setText(R.id.name, je.get("realname").getAsString());
        mStateLayout.setText(R.id.id_card, je.get("id_card").getAsString());
        mStateLayout.setText(R.id.professional_job, je.get("title_name").getAsString());
        
        if (TextUtils.equals("male", je.get("sex").getAsString())){
            ((CheckBox) mStateLayout.getView(R.id.sex_male)).setChecked(true);
        } else {
            ((CheckBox) mStateLayout.getView(R.id.sex_female)).setChecked(true);
        }
        
        // Each picture field holds two names joined by a comma, the same form submit builds when
        // it sends them back.
        String[] id_card_pictures = je.get("id_card_pictures").getAsString().split(",");
        String[] certification_pictures = je.get("certification_pictures").getAsString().split(",");

        // Only an exact pair is shown and stored; for example an empty string splits to one
        // element, so both keys stay unset and submit will ask for those photos.
        if (id_card_pictures.length == 2) {
            ImageUtil.setPicture((ImageView) mStateLayout.getImageView(R.id.id_card_front), id_card_pictures[0]);
            ImageUtil.setPicture((ImageView) mStateLayout.getImageView(R.id.id_card_reverse), id_card_pictures[1]);
            map.put("id_card_front", id_card_pictures[0]);
            map.put("id_card_reverse", id_card_pictures[1]);
        }
        if (certification_pictures.length == 2) {
            ImageUtil.setPicture((ImageView) mStateLayout.getImageView(R.id.professional_certificate), certification_pictures[0]);
            ImageUtil.setPicture((ImageView) mStateLayout.getImageView(R.id.professional_title), certification_pictures[1]);
            map.put("certification_certificate", certification_pictures[0]);
            map.put("certification_title", certification_pictures[1]);
        }
        
        // Each container opens the single-image picker with its own request code, which
        // onActivityResult uses to pick the map key and target image.
        mStateLayout.getView(R.id.id_card_front_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 11);
            }
        });
        mStateLayout.getView(R.id.id_card_reverse_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 12);
            }
        });
        mStateLayout.getView(R.id.avatar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 13);
            }
        });
        mStateLayout.getView(R.id.professional_certificate_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 14);
            }
        });
        mStateLayout.getView(R.id.professional_title_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1), 15);
            }
        });
        mStateLayout.getView(R.id.professional_job_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title list is fetched again on every tap, bound to the activity lifecycle,
                // loaded on the io scheduler and delivered on the main thread.
                Api.getIntance().getService()
                        .getDoctorTitleList()
                        .compose(getThis().<JsonObject>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResult() {
                            @Override
                            protected void onSuccess(JsonObject json) {
                                Gson gson = new Gson();
                                // The "titleList" array in the reply is parsed into the entries
                                // shown by the dialog.
                                List<DoctorTitleBeen> dataList =
                                        gson.fromJson(json.get("titleList"), new TypeToken<List<DoctorTitleBeen>>() {
                                        }.getType());
                                AddressListDialog<DoctorTitleBeen> dialog = new AddressListDialog<>();
                                dialog.setShopList(dataList);
                                dialog.setTitle("请选择一种职称");
                                dialog.setListener(new AddressListDialog.AddressListListener<DoctorTitleBeen>() {
                                    @Override
                                    public void submit(DoctorTitleBeen been) {
                                        // The map gets the title id while the screen shows its
                                        // name, so the id is what approve receives.
                                        map.put("title", been.doctor_title_id);
                                        mStateLayout.setText(R.id.professional_job, been.name);
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "mUserJobContainer");
                            }
                        });
            }
        });
        ((CheckBox) mStateLayout.getView(R.id.sex_male)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((CheckBox) mStateLayout.getView(R.id.sex_female)).setChecked(false);
                    map.put("sex", "male");
                } else {
                    // An empty sex is left when a box is simply unchecked; submit rejects that
                    // case because it checks both boxes.
                    map.put("sex", "");
                }
            }

        });
        ((CheckBox) mStateLayout.getView(R.id.sex_female)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((CheckBox) mStateLayout.getView(R.id.sex_male)).setChecked(false);
                    map.put("sex", "female");
                } else {
                    map.put("sex", "");
                }
            }
        });
        mStateLayout.getView(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    
    /**
     * Uploads one picked image and, on success, stores its object name in the map under key and
     * shows it in imageView, with a loading dialog covering the upload.
     */
    private void updateAvatar(String path, final String key, final ImageView imageView) {
        User user = UserHelper.getInstance().getOnLineUser();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        // The object name is a millisecond timestamp followed by the online user's id; for user id
        // 42 it ends in "42_1.0000.jpg", so two uploads by one user differ only by time.
        final String name = String.format(Locale.CHINA, "%s%d_1.0000.jpg", f.format(new Date()), user.getUser_id());

        final LoadingDialog dialog1 = new LoadingDialog();
        dialog1.show(getSupportFragmentManager(), "LoadingDialog");
        
        // The upload and the mapping step run on the io scheduler, and only the result handling
        // moves to the main thread.
        OssHelper.getInstance().updateFile(name, path)
                .compose(getThis().<PutObjectResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<PutObjectResult, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(PutObjectResult putObjectResult) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", 200);
                        jsonObject.addProperty("url", name);
                        return Observable.just(jsonObject);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is closed before delegating on both error and normal
                        // delivery, so it never stays up whichever way the upload ends.
                        dialog1.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        dialog1.dismiss();
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // The map keeps the bare object name, not a full URL, and that is what
                        // submit sends.
                        map.put(key, name);
                        ImageUtil.setPicture(imageView, name);
                    }
                });
    }

    /**
     * Checks the form in a fixed order and shows the message for only the first failed check. The
     * name and ID number are read from the text fields, and the photos from the map.
     */
    public void submit() {
        if (TextUtils.isEmpty(mStateLayout.getTextView(R.id.name).getText())){
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.name));
            mStateLayout.getTextView(R.id.name).setError("姓名为空");
        } else if (!((CheckBox) mStateLayout.getView(R.id.sex_male)).isChecked() && !((CheckBox) mStateLayout.getView(R.id.sex_female)).isChecked()){
            App.showMsg("性别为空");
        } else if (TextUtils.isEmpty(mStateLayout.getTextView(R.id.id_card).getText())){
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.id_card));
            mStateLayout.getTextView(R.id.id_card).setError("身份证为空");
        }  else if (!EditCheckUtil.IDCardValidate(mStateLayout.getTextView(R.id.id_card).getText().toString())){
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.id_card));
            mStateLayout.getTextView(R.id.id_card).setError("身份证输入错误");
        } else if (TextUtils.isEmpty(map.get("id_card_front"))){
            App.showMsg("身份证正面为空");
        } else if (TextUtils.isEmpty(map.get("id_card_reverse"))){
            App.showMsg("身份证反面为空");
        } else if (TextUtils.isEmpty(map.get("picture"))){
            App.showMsg("医师照片为空");
        } else if (TextUtils.isEmpty(map.get("certification_certificate"))){
            App.showMsg("职业资格照片为空");
        } else if (TextUtils.isEmpty(map.get("certification_title"))){
            App.showMsg("职称照片为空");
        } else {
            // Text and sex are read back from the views here because edits to the name and ID
            // fields are not written to the map as the user types.
            map.put("realname", mStateLayout.getTextView(R.id.name).getText().toString());
            map.put("sex", ((CheckBox) mStateLayout.getView(R.id.sex_male)).isChecked() ? "male" : "female");
            map.put("id_card", mStateLayout.getTextView(R.id.id_card).getText().toString());
            // The joined fields mirror the comma split in initView; for example front "a.jpg" and
            // reverse "b.jpg" give "a.jpg,b.jpg".
            map.put("id_card_pictures", map.get("id_card_front") + "," + map.get("id_card_reverse"));
            map.put("certification_pictures", map.get("certification_certificate") + "," + map.get("certification_title"));

            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "LoadingDialog");
            
            
            // The whole map goes to approve, including the per-photo keys, with the request on the
            // io scheduler and the reply on the main thread.
            Api.getIntance().getService().approve(map)
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseResult(){
                @Override
                public void onError(Throwable e) {
                    // As in updateAvatar, the loading dialog is dismissed before BaseResult
                    // handles the error or the reply.
                    dialog.dismiss();
                    super.onError(e);
                }

                @Override
                public void onNext(JsonObject jsonObject) {
                    dialog.dismiss();
                    super.onNext(jsonObject);
                }

                @Override
                protected void onSuccess(JsonObject json) {
                    // The confirmation cannot be cancelled, so it ends only through its button or
                    // the delayed task below.
                    final AlertDialog alertDialog = new AlertDialog.Builder(getThis()).setTitle("提示")
                            .setMessage("提交成功！请静心等待审核完成").setCancelable(false).
                                    setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // RESULT_OK tells the calling screen that the
                                            // resubmission went through.
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    }).create();
                    alertDialog.show();
                    // Close on its own after two seconds if not confirmed
                    mStateLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task dismisses the dialog only if it is still showing,
                            // then sets the same result and finishes.
                            if (alertDialog.isShowing()) {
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

}
