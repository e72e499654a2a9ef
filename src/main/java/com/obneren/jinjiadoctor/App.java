/*
 * Sets up the process-wide services when the app starts: WeChat and QQ sharing handles, the chat
 * client with its prescription message type and input-bar plugin, push registration, and a chat
 * login for a user who is already signed in. It also watches every activity's lifecycle, keeping
 * the live activities in creation order and the one currently resumed. Screens use this state
 * through static helpers to close pages by name, check what is in front, or close everything. The
 * static helpers read sApp, so they work only after onCreate has run. It also offers a version
 * comparison and a toast that can be posted from any thread.
 */
package com.obneren.jinjiadoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.ui.rong.CounselMessageContent;
import com.obneren.jinjiadoctor.ui.rong.CounselProvider;
import com.obneren.jinjiadoctor.ui.rong.FastReplayExtensionModule;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.OssHelper;
import com.obneren.jinjiadoctor.util.SPUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import greendao.entity.User;
import greendao.util.UserHelper;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends Application {

    /**
     * Set as the first step of onCreate so that getApp, getAppContext and the other static helpers
     * can be used by anything onCreate starts.
     */
    private static App sApp;
    /**
     * Bound to the main looper, so showMsg can post toasts from background threads.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    // 当前存活的Activity，按打开顺序
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * The activity between onResume and onPause, or null while none is resumed. isForeground reads
     * it.
     */
    private Activity mResumed;
    private IWXAPI mIWXAPI;
    private Tencent mTencent;
    // 省市区数据，第一次进入地区选择时解析并缓存
    private List<JsonObject> mAddressList;

    private static final String QQ_APP_ID = "1100000000";

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // Registered before any activity exists, so every activity is added to mActivities when
        // created and removed when destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the one recorded, so a different
                // activity that has already resumed is not wiped out.
                if (mResumed == activity) {
                    mResumed = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
        OssHelper.getInstance(this);
        mIWXAPI = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        mIWXAPI.registerApp(getString(R.string.wx_app_id));
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
        // The chat client must be initialised before the message type, card template and extension
        // module below are registered.
        RongIM.init(this);
        // 处方单消息及其卡片；问诊聊天输入栏的快捷回复与开方插件
        RongIM.registerMessageType(CounselMessageContent.class);
        RongIM.registerMessageTemplate(new CounselProvider());
        RongExtensionManager.getInstance().registerExtensionModule(new FastReplayExtensionModule());
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Stores the push token that getDeviceToken reads later. Until this callback has
                // run, that lookup returns its default.
                SPUtils.put(App.this, "device_token", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                KLog.e("push register failed: " + s + " " + s1);
            }
        });
        // Runs last, after the chat client is initialised. If no user is logged in, this call does
        // nothing.
        connect();
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public Tencent getTencent() {
        return mTencent;
    }

    /**
     * 用已登录用户的rcloud_token连接聊天服务
     */
    public void connect() {
        User user = UserHelper.getInstance().getOnLineUser();
        // Returns without connecting when there is no online user or the user has no chat token,
        // so calling this before login is a no-op. Connection results are only logged.
        if (!UserHelper.checkOnline(user) || user.getRcloud_token() == null) {
            return;
        }
        RongIM.connect(user.getRcloud_token(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                KLog.i("chat connected: " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                KLog.e("chat connect failed: " + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                KLog.e("chat token incorrect");
            }
        });
    }

    public static String getDeviceToken() {
        // Returns an empty string until push registration has succeeded and saved a token.
        return (String) SPUtils.get(getAppContext(), "device_token", "");
    }

    /**
     * 关闭指定简单类名的Activity
     */
    public void removeActivity(String... simpleNames) {
        // Matches on simple class names, so every live instance of a matching class is finished,
        // whatever its package.
        List<String> names = Arrays.asList(simpleNames);
        // Loops over a copy because activities are removed from mActivities in
        // onActivityDestroyed.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (names.contains(activity.getClass().getSimpleName())) {
                activity.finish();
            }
        }
    }

    /**
     * 指定类名的Activity是否在前台
     */
    public static boolean isForeground(Context context, String className) {
        // Compares the full class name from getName, not the simple name used by removeActivity.
        // The result is false while no activity is resumed, for example between one activity's
        // pause and the next one's resume.
        Activity resumed = sApp.mResumed;
        return resumed != null && resumed.getClass().getName().equals(className);
    }

    public List<JsonObject> getAddressList() {
        // Null until setAddressList has cached the parsed region data.
        return mAddressList;
    }

    public void setAddressList(List<JsonObject> addressList) {
        mAddressList = addressList;
    }

    public static App getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        return sApp.getApplicationContext();
    }

    public static String getVersion() {
        try {
            // Falls back to "1.0" if the package information cannot be read.
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". A part that
     * is not a number is compared as text.
     */
    public static int compareVersion(String a, String b) {
        // Splits on literal dots. A side with fewer parts is padded with "0", so "1.0" and "1"
        // compare equal.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                // Example: "1.10" against "1.9" gives an equal first part, then 10 against 9, so
                // the result is positive. If either part is not a number, both parts are compared
                // as text instead, so "2a" against "10" is positive because '2' sorts after '1'.
                c = Long.valueOf(p).compareTo(Long.valueOf(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            // The first part that differs decides the result. Later parts are not examined.
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * 任意线程都可调用，在主线程弹出
     */
    public static void showMsg(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 关闭所有Activity
     */
    public static void quiteApplication() {
        // Finishes every activity recorded by the lifecycle callbacks. It loops over a copy
        // because those activities remove themselves when they are destroyed.
        for (Activity activity : new ArrayList<>(sApp.mActivities)) {
            activity.finish();
        }
    }
}
