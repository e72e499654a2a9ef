package com.obneren.jinjiadoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    private static App sApp;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    // 当前存活的Activity，按打开顺序
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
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
            }

            @Override
            public void onActivityPaused(Activity activity) {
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
    }

    public static App getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        return sApp.getApplicationContext();
    }

    public static String getVersion() {
        try {
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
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
        for (Activity activity : new ArrayList<>(sApp.mActivities)) {
            activity.finish();
        }
    }
}
