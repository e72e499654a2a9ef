/*
 * A settings screen. It shows the cache size and the app version, and shows the logout button only
 * to a logged-in user; it also handles taps from the bound views. Clearing the cache runs on an io
 * thread, and the size label is refreshed on the main thread afterwards. The update check compares
 * the server's latest version with the installed one. Confirming an update stores the download URL
 * in downloadUrl and asks for storage permission with request code 10; the grant callback then
 * creates a temp .apk file and starts VersionUpdateService. Logout calls the server and then
 * clears local login state, whether the call succeeds or fails.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.RisaActivity;
import com.obneren.jinjiadoctor.ui.VersionUpdateService;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.login.LoginContainerActivity;
import com.obneren.jinjiadoctor.util.DataCleanManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import greendao.util.UserHelper;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {

    @Bind(R.id.audi_text)
    TextView mAudiText;
    /**
     * Set only in the update dialogs, just before the permission request, and read by
     * getStorageSuccess. It therefore holds the URL from the latest confirmed update reply.
     */
    private String downloadUrl;
    @Bind(R.id.porsche_text)
    TextView mPorscheText;
    @Bind(R.id.cancel)
    Button mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id the view binder requires, or binding fails.
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        // DataCleanManager supplies the size as ready-made display text, which is shown unchanged.
        mAudiText.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()));
        // Displayed as "v " plus the version string, for example "v 1.2.0".
        mPorscheText.setText(String.format("v %s", App.getVersion()));
        // GONE rather than INVISIBLE, so the logout button takes no space when nobody is logged
        // in.
        mCancel.setVisibility(UserHelper.checkOnline() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.audi)
    public void audi() {
        // Deleting cache files is disk work, so it is subscribed on Schedulers.io().
        // bindToLifecycle drops the result if the activity ends first. observeOn moves the label
        // update to the main thread, since views may only be changed there.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                DataCleanManager.clearAllCache(App.getAppContext());
                // A single true is emitted only to give the subscriber an event; the subscriber
                // never reads the value.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The size is measured again rather than set to zero, so the label shows
                        // whatever cache is left.
                        mAudiText.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()));
                        App.showMsg("清除完毕");
                    }
                });
    }

    @OnClick(R.id.protocol)
    public void protocol() {
        // The title is passed as an extra. The null argument means no transition options.
        ActivityCompat.startActivity(getThis(), new Intent(getThis(), RisaUserAgreementActivity.class)
                .putExtra("title", "示例健康用户协议"), null);
    }

    @OnClick(R.id.benz)
    public void benz() {
        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaAboutUsActivity.class)
                .putExtra("title", "关于"), null);
    }


    @OnClick(R.id.bmw)
    public void bmw() {
        // Opens the generic RisaActivity with a fixed title and a fixed url extra.
        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaActivity.class)
                .putExtra("title", "服务协议")
                .putExtra("url", "https://www.baidu.com/"), null);

    }

    @OnClick(R.id.benz1)
    public void reserPassword() {
        // Opens LoginContainerActivity with type 1. This screen is not finished, so it stays
        // underneath.
        Intent intent = new Intent(getApplicationContext(), LoginContainerActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);

    }

    @OnClick(R.id.porsche)
    public void porsche() {
        // Only starts the network check. Any download follows later from the dialogs and the
        // permission callback.
        checkAndroidVersion();
    }

    @OnClick(R.id.cancel)
    public void cancel(Button view) {
        // A user who is not logged in gets no dialog; the button simply closes the screen.
        if (UserHelper.checkOnline()) {
            new AlertDialog.Builder(getThis())
                    .setTitle("提示")
                    .setMessage("是否要退出登录？")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The server logout is bound to the activity lifecycle, and all local
                            // cleanup happens in common().
                            Api.getIntance()
                                    .getService()
                                    .logout()
                                    .compose(getThis().bindToLifecycle())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseResult() {
                                        // Left empty because onNext below handles every reply
                                        // directly.
                                        @Override
                                        protected void onSuccess(JsonObject json) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            common();
                                        }

                                        @Override
                                        public void onNext(JsonObject jsonObject) {
                                            common();
                                        }

                                        @Override
                                        protected void common() {
                                            // Stored login state and the RongIM session are both
                                            // cleared before the screen closes.
                                            UserHelper.getInstance().setLoginOut();
                                            RongIM.getInstance().logout();
                                            finish();
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            finish();
        }
    }

    @OnClick(R.id.feedback)
    public void feedback() {
        // Feedback needs a logged-in user. Anyone else is sent to login, and this screen is closed
        // so it does not stay underneath.
        if (UserHelper.checkOnline()) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The library looks up the @PermissionGrant or @PermissionDenied method for the request
        // code through the generated proxy, before the base class handles the result.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the installed version to the server. The reply is expected to carry needUpdate and
     * latestVersion, and url once the user confirms. Error replies are left to BaseResult.
     */
    public void checkAndroidVersion() {
        String version = App.getVersion();
        Api.getIntance().getService()
                .getAndroidVersion(version)
                .compose(getThis().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(final JsonObject object) {
                        int needUpdate = object.get("needUpdate").getAsInt();
                        // Dot-separated parts are compared as numbers, one by one. For example "2.0.1"
                        // against "2.0.0" is > 0, so an update is offered. Equal versions show the
                        // up-to-date message.
                        if (App.compareVersion(object.get("latestVersion").getAsString(), App.getVersion()) > 0) {
                            // When needUpdate is above 0, the dialog cannot be dismissed with back
                            // or a tap outside it, though its cancel button still closes it. A
                            // value of 0 or below gives a normal dismissable dialog.
                            if (needUpdate > 0) {
                                new AlertDialog.Builder(getThis())
                                        .setMessage("发现有新版本,请立即更新")
                                        .setCancelable(false)
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The URL is stored only on confirmation, so
                                                // declining leaves any earlier value in place.
                                                downloadUrl = object.get("url").getAsString();
                                                // Code 10 must match @PermissionGrant(10),
                                                // @PermissionDenied(10) and the cases in the proxy's
                                                // switch; otherwise neither callback runs.
                                                MPermissions.requestPermissions(getThis(), 10, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        })
                                        .show();
                            } else {
                                new AlertDialog.Builder(getThis())
                                        .setMessage("发现有新版本,需要立即更新吗？")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadUrl = object.get("url").getAsString();
                                                MPermissions.requestPermissions(getThis(), 10, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            App.showMsg("已经是最新版本了!");
                        }
                    }


                });
    }

    @PermissionGrant(10)
    public void getStorageSuccess() {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache dir serves as the fallback.
        File dir = getExternalCacheDir();
        if (dir == null || !dir.exists())
            dir = getCacheDir();
        File videoDir = new File(dir, "Download/");
        // mkdir creates only this one level, and its result is not checked. If the folder still
        // does not exist, createTempFile below throws IOException, which is handled there.
        if (!videoDir.exists())
            videoDir.mkdir();
        // The prefix is "APK_" followed by a yyyyMMdd_HHmmss_ timestamp. createTempFile adds
        // unique characters plus ".apk", so two downloads within the same second still get
        // different files.
        String videoName = String.format(Locale.getDefault(), "APK_%s", new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date()));
        File video = null;
        try {
            video = File.createTempFile(videoName, ".apk", videoDir);
        } catch (IOException e) {
            e.printStackTrace();
            App.showMsg("创建下载路径失败，请重试!");
            // With no file there is nowhere to download to, so the service is not started.
            return;
        }
        App.showMsg("正在下载...");
        Intent intent = new Intent(getBaseContext(), VersionUpdateService.class);
        // The download URL is passed under the extra key "version", and the target file path under
        // "download_path".
        intent.putExtra("version", downloadUrl);
        intent.putExtra("download_path", video.getAbsolutePath());
        startService(intent);
    }

    @PermissionDenied(10)
    public void getStorageFailed() {
        // Only shows a message. The update is not retried, and downloadUrl keeps its value.
        App.showMsg("请求文件权限失败");
    }
}
