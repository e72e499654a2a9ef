/*
 * Collects a doctor's verification details and sends them through the approve API call. initView
 * wires each photo slot to a single-pick image chooser under its own request code.
 * onActivityResult maps that code back to a map key and passes the chosen file to updateAvatar,
 * which uploads it and records the uploaded name under that key. The title picker and the two sex
 * check boxes also write into the same map. submit checks fields and map entries in a fixed order
 * before sending the whole map.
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

public class ApprovalNotActivity extends BaseActivity {

    @Bind(R.id.content_container)
    StateLayout mStateLayout;
    /**
     * Request parameters shared by the uploads, the title picker, the sex boxes and submit. Photo
     * keys hold uploaded file names, and submit reads them back to build the combined picture
     * fields.
     */
    private Map<String,String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_not);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The chooser is launched with maxCount 1, so only the first returned Uri is used, and
            // its path is passed to the upload as a local file path.
            ArrayList<Uri> list = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
            // Each request code set in initView picks the map key and the ImageView that shows the
            // result: 11 is the ID card front, 12 the reverse, 13 the doctor photo and 14 the
            // certificate. Code 15, and any other code that arrives with RESULT_OK, reaches the
            // final branch for the title photo.
            if (requestCode == 11){
                updateAvatar(list.get(0).getPath(),"id_card_front",(ImageView) mStateLayout.getView(R.id.id_card_front));
            }else if (requestCode ==12){
                updateAvatar(list.get(0).getPath(),"id_card_reverse",(ImageView) mStateLayout.getView(R.id.id_card_reverse));
            }else if (requestCode ==13){
                updateAvatar(list.get(0).getPath(),"picture",(ImageView) mStateLayout.getView(R.id.avatar));
            }else if (requestCode ==14){
                updateAvatar(list.get(0).getPath(),"certification_certificate",(ImageView) mStateLayout.getView(R.id.professional_certificate));
            }else{
                updateAvatar(list.get(0).getPath(),"certification_title",(ImageView) mStateLayout.getView(R.id.professional_title));
            }
        }
    }

    @Override
    protected void initView() {
        mStateLayout.switchWithAnimation(0);
        // Every photo container starts the same chooser with a distinct request code, and
        // onActivityResult relies on these codes, 11 to 15, to know which slot was filled.
        mStateLayout.getView(R.id.id_card_front_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1),11);
            }
        });
        mStateLayout.getView(R.id.id_card_reverse_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1),12);
            }
        });
        mStateLayout.getView(R.id.avatar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1),13);
            }
        });
        mStateLayout.getView(R.id.professional_certificate_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1),14);
            }
        });
        mStateLayout.getView(R.id.professional_title_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), PictureChooseActivity.class).putExtra("maxCount", 1),15);
            }
        });
        mStateLayout.getView(R.id.professional_job_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the title list each time the container is tapped, subscribing on an io
                // thread and handling the reply on the main thread, with the request bound to this
                // activity's lifecycle.
                Api.getIntance().getService().getDoctorTitleList().compose(getThis().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseResult(){
                    @Override
                    protected void onSuccess(JsonObject o) {
                        Gson gson = new Gson();
                        // The reply's titleList array is parsed into DoctorTitleBeen objects and
                        // shown in a list dialog. Picking one stores its doctor_title_id under
                        // title for submit and shows its name in the professional_job field.
                        List<DoctorTitleBeen> dataList = gson.fromJson(o.get("titleList"),new TypeToken<List<DoctorTitleBeen>>(){}.getType());
                        AddressListDialog<DoctorTitleBeen> dialog = new AddressListDialog<DoctorTitleBeen>();
                        dialog.setShopList(dataList);
                        dialog.setTitle("请选择一种职称");
                        dialog.setListener(new AddressListDialog.AddressListListener<DoctorTitleBeen>() {
                            @Override
                            public void submit(DoctorTitleBeen been) {
                                map.put("title",been.doctor_title_id);
                                mStateLayout.setText(R.id.professional_job,been.name);
                            }
                        });
                        dialog.show(getSupportFragmentManager(),"mUserJobContainer");
                    }
                });

            }
        });
        final CheckBox sex_male = (CheckBox) mStateLayout.getView(R.id.sex_male);
        sex_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one sex box unchecks the other, so these listeners leave at most one
                // checked. Unchecking writes an empty sex value, which submit later overwrites
                // from the box states.
                if (isChecked){
                    ((CheckBox)mStateLayout.getView(R.id.sex_female)).setChecked(false);
                    map.put("sex","male");
                }else{
                    map.put("sex","");
                }
            }
        });
        final CheckBox sex_female = (CheckBox) mStateLayout.getView(R.id.sex_female);
        sex_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ((CheckBox)mStateLayout.getView(R.id.sex_male)).setChecked(false);
                    map.put("sex","female");
                }else{
                    map.put("sex","");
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
     * Uploads a local image through OssHelper under a generated name, then, on the main thread,
     * records that name under key and loads it into v. A loading dialog stays up until the
     * subscriber gets either a result or an error.
     */
    private void updateAvatar(String filePath, final String key , final ImageView v){
        final User user = UserHelper.getInstance().getOnLineUser();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        // The object name is the current time to the millisecond, then the online user's id, then
        // a fixed _1.0000.jpg suffix. For user id 42 it is the 17 timestamp digits followed by
        // 42_1.0000.jpg, so two uploads by one user get different names as long as they fall in
        // different milliseconds.
        final String name = String.format(Locale.CHINA, "%s%d_1.0000.jpg", simpleDateFormat.format(new Date()), user.getUser_id());
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(),"LoadingDialog");
        // The upload result itself is not inspected: flatMap replaces it with a JsonObject that
        // carries code 200 and the generated name as url, and this object is what reaches the
        // BaseResult subscriber.
        OssHelper.getInstance().updateFile(name, filePath).compose(getThis().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Func1<PutObjectResult, Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> call(PutObjectResult putObjectResult) {
                JsonObject object = new JsonObject();
                object.addProperty("code", 200);
                object.addProperty("url", name);
                return Observable.just(object);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseResult(){
            // Both onError and onNext dismiss the loading dialog before handing off to BaseResult,
            // so the dialog closes whichever way the upload ends.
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
                // Stores the generated name, not the local path, so submit sends the uploaded
                // object names.
                map.put(key, name);
                ImageUtil.setPicture(v,name);
            }
        });
    }

    /**
     * Checks the inputs in a fixed order and stops at the first problem, either setting an error
     * on a text field or showing a message through App.showMsg, and then sends nothing. Only when
     * a name, a sex, a valid ID number, all five photos and a title are present does it fill the
     * remaining keys and call approve.
     */
    public void submit(){
        if (TextUtils.isEmpty(mStateLayout.getTextView(R.id.name).getText())){
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.name));
            mStateLayout.getTextView(R.id.name).setError("姓名为空");
        }else if (!((CheckBox)mStateLayout.getView(R.id.sex_male)).isChecked() && ! ((CheckBox)mStateLayout.getView(R.id.sex_female)).isChecked()){
            App.showMsg("性别为空");
        } else if (TextUtils.isEmpty(mStateLayout.getTextView(R.id.id_card).getText())){
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.id_card));
            mStateLayout.getTextView(R.id.id_card).setError("身份证为空");
        }else if (!EditCheckUtil.IDCardValidate(mStateLayout.getTextView(R.id.id_card).getText().toString())){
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
        } else if (TextUtils.isEmpty(map.get("title"))){
            App.showMsg("职称为空");
        } else if (TextUtils.isEmpty(map.get("certification_title"))){
            App.showMsg("职称照片为空");
        } else {
            map.put("realname",mStateLayout.getTextView(R.id.name).getText().toString());
            // Sex is rebuilt from the boxes here. The earlier check ensures one box is checked, so
            // female is chosen only when the male box is clear.
            map.put("sex",((CheckBox)mStateLayout.getView(R.id.sex_male)).isChecked() ? "male":"female");
            map.put("id_card", mStateLayout.getTextView(R.id.id_card).getText().toString());
            // The two ID card names are joined with a comma, and so are the certificate and title
            // photo names, e.g. a and b give a,b. The single keys stay in the map and are sent
            // along with the combined ones.
            map.put("id_card_pictures", map.get("id_card_front") + "," + map.get("id_card_reverse"));
            map.put("certification_pictures",map.get("certification_certificate")+","+map.get("certification_title"));
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(),"LoadingDialog");
            // Sends the whole map. As with the uploads, the loading dialog is dismissed in both
            // onError and onNext.
            Api.getIntance().getService().approve(map).compose(getThis().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseResult(){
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
                    // On success, a dialog that cannot be cancelled tells the user to wait for
                    // review, and pressing confirm sets RESULT_OK and finishes.
                    final AlertDialog alertDialog = new AlertDialog.Builder(getThis())
                            .setTitle("提示").setMessage("提交成功！请静心等待审核完成").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }).create();
                    alertDialog.show();
                    // After 2000 ms the activity sets RESULT_OK and finishes even if the user has
                    // not pressed confirm, dismissing the dialog first if it is still showing.
                    mStateLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    },2000);
                }
            });

        }
    }
}
