/*
 * Profile screen for the user that UserHelper reports as online. It shows the avatar, the nickname
 * and the mobile number as formatted by FormatCheckUtils. Tapping the avatar row opens a
 * single-image picker, and its result comes back through onActivityResult under request code 23.
 * From there updateAvatar uploads the file to OSS, tells the server the new name and then saves it
 * locally. The nickname row opens a NameDialog whose non-empty result is sent to the server and,
 * on success, saved on the local user and shown. The binding and address rows start other screens
 * with request code 24.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.ui.user.binding.BindFragment;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.OssHelper;

import greendao.entity.User;
import greendao.util.UserHelper;

import io.rong.imkit.plugin.image.PictureChooseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.oo.aliyun.oss.model.PutObjectResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NormalUserFragment extends BaseActivity {

    /**
     * The containers are the tappable rows, and the value views inside them display the user's
     * data.
     */
    @Bind(R.id.user_avatar_container)
    FrameLayout mUserAvatarContainer;
    @Bind(R.id.user_nickname_container)
    FrameLayout mUserNicknameContainer;
    @Bind(R.id.user_sex_container)
    FrameLayout mUserSexContainer;
    @Bind(R.id.user_phone_container)
    FrameLayout mUserPhoneContainer;
    @Bind(R.id.user_address_container)
    FrameLayout mUserAddressContainer;
    @Bind(R.id.user_binding_container)
    FrameLayout mUserBindingContainer;
    @Bind(R.id.user_avatar)
    ImageView mUserAvatar;
    @Bind(R.id.user_nickname)
    TextView mUserNickname;
    @Bind(R.id.user_sex)
    TextView mUserSex;
    @Bind(R.id.user_phone)
    TextView mUserPhone;
    @Bind(R.id.user_address)
    TextView mUserAddress;
    @Bind(R.id.user_binding)
    TextView mUserBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_normal_user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the avatar picker's request code 23 are handled here. Results with
        // request code 24 from the binding and address screens pass through without action.
        if (resultCode == RESULT_OK && requestCode == 23) {
            // 返回的图片列表
            ArrayList<Uri> mUris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            // Only the first chosen image is used, which matches the maxCount of 1 passed to the
            // picker. getPath supplies the file path that OssHelper uploads.
            updateAvatar(mUris.get(0).getPath());
        }
    }

    @Override
    protected void initView() {
        // Values are read from UserHelper's online user. The nickname and avatar handlers update
        // and save this same user, so later visits show their changes.
        User user = UserHelper.getInstance().getOnLineUser();
        ImageUtil.setAvater(mUserAvatar, user.getAvatar());
        mUserNickname.setText(user.getNickname());
        mUserPhone.setText(FormatCheckUtils.checkMobile(user.getMobile()));
    }

    @OnClick({R.id.user_avatar_container, R.id.user_nickname_container, R.id.user_sex_container, R.id.user_phone_container, R.id.user_binding_container, R.id.user_address_container})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.user_avatar_container:
                Intent picIntent = new Intent(getBaseContext(), PictureChooseActivity.class);
                picIntent.putExtra("maxCount", 1);
                startActivityForResult(picIntent, 23);
                break;
            case R.id.user_nickname_container:
                NameDialog dialog = NameDialog.newInstance("输入您的姓名", 1);
                dialog.setListener(new NameDialog.NameSuccessListener() {
                    @Override
                    public void success(final String content) {
                        // An empty name is dropped without sending a request.
                        if (!TextUtils.isEmpty(content)) {
                            // The request runs on the io scheduler and delivers its result on the
                            // main thread, where the text view may be touched. bindToLifecycle
                            // ties the subscription to this activity's lifecycle.
                            Api.getIntance().getService().updateUserInfoNickName(content)
                                    .compose(NormalUserFragment.this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseResult() {

                                        @Override
                                        protected void onSuccess(JsonObject o) {
                                            // The local user and the label change only inside
                                            // onSuccess, after the server call has answered.
                                            User user = UserHelper.getInstance().getOnLineUser();
                                            user.setNickname(content);
                                            UserHelper.getInstance().update(user);
                                            mUserNickname.setText(content);
                                        }
                                    });
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "擅长");
                break;
            case R.id.user_sex_container:
                break;
            case R.id.user_phone_container:
                break;
            case R.id.user_binding_container:
                startActivityForResult(new Intent(getBaseContext(), BindFragment.class), 24);
                break;
            case R.id.user_address_container:
                startActivityForResult(new Intent(getBaseContext(), ShippingAddressManagerActivity.class), 24);
                break;
        }
    }

    private void updateAvatar(String filePath) {
        final User user = UserHelper.getInstance().getOnLineUser();
        // For user id 42, the name is the 17-digit yyyyMMddHHmmssSSS timestamp of the current
        // moment followed by 42_1.0000.jpg. Two uploads by the same user therefore differ by their
        // timestamp.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);// 设置日期格式
        final String name = String.format(Locale.CHINA, "%s%d_1.0000.jpg", df.format(new Date()), user.getUser_id());
        // The loading dialog stays up across both the upload and the server update, and it is
        // dismissed in onError or onNext.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), "LoadingDialog");
        OssHelper.getInstance()
                .updateFile(name, filePath)
                .compose(this.<PutObjectResult>getThis().<PutObjectResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<PutObjectResult, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(PutObjectResult putObjectResult) {
                        // The upload result is not inspected. Reaching flatMap means the upload
                        // finished, and the same name is then sent to the server as the avatar.
                        return Api.getIntance().getService().updateUserInfoAvatar(name);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // Because the dialog is dismissed before delegating to BaseResult, it
                        // closes whether the failure came from the upload or from the server call.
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
                        // The local user, its stored copy and the displayed image all switch to
                        // the new file name.
                        user.setAvatar(name);
                        UserHelper.getInstance().update(user);
                        ImageUtil.setAvater(mUserAvatar, name);
                    }
                });
    }
}
