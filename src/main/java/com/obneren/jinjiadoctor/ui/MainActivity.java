/*
 * Shows four tab fragments in one container under a bottom navigation bar, keeping the selected
 * one visible and the rest hidden, and keeps the selected index across recreation under the
 * "SaveIndex" key. onCreate builds or re-finds the fragments by their title tags. initView fills
 * the bar, whose listener swaps fragments, and then asks the server for a newer version. An
 * accepted update stores the download URL and requests storage permission with code 10; on grant,
 * getStorageSuccess creates an APK file and starts VersionUpdateService with the URL and path.
 * Pressing back twice within two seconds exits, and a MainTabEvent switches tabs.
 */
package com.obneren.jinjiadoctor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.MainTabEvent;
import com.obneren.jinjiadoctor.ui.main.ClassicFragment;
import com.obneren.jinjiadoctor.ui.main.HomeFragment;
import com.obneren.jinjiadoctor.ui.main.NewsFragment;
import com.obneren.jinjiadoctor.ui.main.UserFragment;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.SPUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.oo.navigationbar.BottomNavigationBar;
import me.oo.navigationbar.BottomNavigationItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    @Bind(R.id.main_container)
    FrameLayout MainContainer;
    @Bind(R.id.bottombar)
    BottomNavigationBar mBottombar;

    /**
     * Titles from R.array.main_titles; entry i is both the label of tab i and the fragment tag of
     * fragments.get(i), and at least four entries are read.
     */
    private List<String> tags;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime;
    /**
     * Index of the visible tab, written on every selection and saved in onSaveInstanceState.
     */
    private int saveIndex;
    /**
     * Home, Classic, News, User, in the same order as tags and the bar items.
     */
    private List<Fragment> fragments;

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Delivered on the main thread because it changes the bottom bar's view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectOtherTab(MainTabEvent e) {
        KLog.i("我擦");
        mBottombar.selectTab(e.position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.main_titles)));
        fragments = new ArrayList<>(tags.size());

        // First launch: all four fragments are created but only Home is added; the others are
        // added on their first selection in onTabSelected.
        if (savedInstanceState == null) {
            fragments.add(new HomeFragment());
            fragments.add(new ClassicFragment());
            fragments.add(new NewsFragment());
            fragments.add(new UserFragment());
            saveIndex = 0;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragments.get(saveIndex), tags.get(saveIndex))
                    .show(fragments.get(saveIndex))
                    .commit();
        } else {
            // Recreated: the FragmentManager has already restored fragments that were added
            // before, so each is looked up by its tag, and a new instance is made only for one
            // that was never added.
            saveIndex = savedInstanceState.getInt("SaveIndex");
            FragmentManager manager = getSupportFragmentManager();
            Fragment fg;
            fg = manager.findFragmentByTag(tags.get(0));
            if (fg == null) {
                fragments.add(new HomeFragment());
            } else fragments.add(fg);
            fg = manager.findFragmentByTag(tags.get(1));
            if (fg == null) {
                fragments.add(new ClassicFragment());
            } else fragments.add(fg);
            fg = manager.findFragmentByTag(tags.get(2));
            if (fg == null) {
                fragments.add(new NewsFragment());
            } else fragments.add(fg);
            fg = manager.findFragmentByTag(tags.get(3));
            if (fg == null) {
                fragments.add(new UserFragment());
            } else fragments.add(fg);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Shows only the saved tab; with saveIndex 2, News is shown and Home, Classic and User
            // are hidden.
            for (int i = 0, j = fragments.size(); i < j; i++) {
                if (i == saveIndex) {
                    transaction.show(fragments.get(i));
                } else transaction.hide(fragments.get(i));
            }
            transaction.commit();
        }
        // commit() runs its transaction later on the main thread, so the fragment_container view
        // set here exists by the time the fragments above are attached.
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("SaveIndex", saveIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        // Item order must match fragments and tags, since one position indexes all three.
        mBottombar.addItem(new BottomNavigationItem(R.mipmap.jjd_main_home, tags.get(0)))
                .addItem(new BottomNavigationItem(R.mipmap.jjd_main_classic, tags.get(1)))
                .addItem(new BottomNavigationItem(R.mipmap.jjd_main_news, tags.get(2)))
                .addItem(new BottomNavigationItem(R.mipmap.jjd_main_user, tags.get(3)))
                .initialise();

        mBottombar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                saveIndex = position;
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment fg = manager.findFragmentByTag(tags.get(position));
                for (int i = 0, j = fragments.size(); i < j; i++) {
                    if (i == position) {
                        // A null lookup means this fragment has never been added, so it is added
                        // with its tag; from then on it is only shown or hidden.
                        if (fg == null) {
                            transaction.add(R.id.fragment_container, fragments.get(position), tags.get(position)).show(fragments.get(position));
                        } else transaction.show(fragments.get(position));
                    } else transaction.hide(fragments.get(i));
                }
                // commitAllowingStateLoss avoids an exception when a selection happens after the
                // state is saved, though such a change may not survive a restore.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // Highlights the saved tab: 0 on first launch, or the restored index.
        mBottombar.selectTab(saveIndex);
        checkAndroidVersion();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the 2000 ms window, a press at 10000 (last press 0) shows the hint and records
        // 10000; a press at 11500 is within the window, so it disconnects and exits. A disconnect
        // failure is only logged, so the exit still proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                mExitTime = System.currentTimeMillis();
                App.showMsg("再按一次退出程序");
            } else {
                try {
                    RongIM.getInstance().disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onBackPressed();
            }
            // Back never reaches super.onKeyDown, so the only back handling is the hint or the
            // explicit onBackPressed above.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        App.quiteApplication();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions routes code 10 to the @PermissionGrant(10) or @PermissionDenied(10) method
        // below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Versions are compared component by component as numbers, so "1.10" is newer than "1.9".
     */
    public void checkAndroidVersion() {
        String version = App.getVersion();
        // The request runs on an io thread and results arrive on the main thread for the dialogs;
        // bindToLifecycle ends the subscription along with the activity's lifecycle.
        Api.getIntance().getService()
                .getAndroidVersion(version)
                .compose(getThis().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {


                    // Expects needUpdate, latestVersion and url in the response; Gson's get
                    // returns null for a missing key, so the chained call then throws.
                    @Override
                    protected void onSuccess(final JsonObject o) {
                        // 大于0时强制升级
                        int needUpdate = o.get("needUpdate").getAsInt();
                        //比较版本号，跟sp标记作比较，忽略此版本

                        if (App.compareVersion(o.get("latestVersion").getAsString(), App.getVersion()) > 0) {//线上版本号是否大于当前版本号
                            // Example: server 2.1 against app 2.0; needUpdate 1 gives the
                            // non-cancelable dialog, and 0 falls through to the optional one. That
                            // dialog ignores back and outside taps, but its negative button still
                            // closes it.
                            if (needUpdate > 0) {
                                //强制升级
                                new AlertDialog.Builder(MainActivity.this.getThis())
                                        .setMessage("发现有新版本,请立即更新")
                                        .setCancelable(false)
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Kept in a field because the permission result
                                                // arrives later in getStorageSuccess, which reads
                                                // it.
                                                downloadUrl = o.get("url").getAsString();
                                                // Code 10 must match the @PermissionGrant and
                                                // @PermissionDenied values and the cases in
                                                // MainActivity$$PermissionProxy.
                                                MPermissions.requestPermissions(MainActivity.this.getThis(), 10,
                                                        "android.permission.WRITE_EXTERNAL_STORAGE");
                                            }
                                        })
                                        .show();
                            } else {
                                //友好升级
                                String latestVersion = (String) SPUtils.get(App.getAppContext(), "latestVersion", "1.0");
                                // The stored value is the last ignored version, defaulting to 1.0;
                                // if the user ignored 2.1, a server 2.1 stays silent until 2.2
                                // appears.
                                if (App.compareVersion(o.get("latestVersion").getAsString(), latestVersion) > 0) {//线上版本号是否大于sp保存
                                    //最新版本没被忽略
                                    new AlertDialog.Builder(MainActivity.this.getThis())
                                            .setMessage("发现有新版本,需要立即更新吗？")
                                            .setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                                                // Saves the offered version under the key read
                                                // above, so this version is not offered again.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //存储所忽略的版本号
                                                    SPUtils.put(App.getAppContext(), "latestVersion", o.get("latestVersion").getAsString());
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    downloadUrl = o.get("url").getAsString();
                                                    MPermissions.requestPermissions(MainActivity.this.getThis(), 10,
                                                            "android.permission.WRITE_EXTERNAL_STORAGE");

                                                }
                                            })
                                            .show();
                                }
                            }

                        }
                    }
                });

    }

    private String downloadUrl;

    /**
     * Picks the external cache dir, or the internal cache when that is null or missing, then a
     * Download subfolder inside it.
     */
    @PermissionGrant(10)
    public void getStorageSuccess() {
        File path = getExternalCacheDir();
        if (path == null || !path.exists()) {
            path = getCacheDir();
        }
        path = new File(path, "Download/");
        // A failed mkdir shows up as the IOException from createTempFile below.
        if (!path.exists())
            path.mkdir();
        // The prefix is APK_ plus a yyyyMMdd_HHmmss_ timestamp; createTempFile appends a unique
        // part and the .apk suffix. The fixed locale keeps the timestamp digits the same on every
        // device.
        String name = String.format(Locale.getDefault(), "APK_%s"
                , new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date()));
        File file;
        try {
            file = File.createTempFile(name, ".apk", path);
        } catch (IOException e) {
            e.printStackTrace();
            App.showMsg("创建下载路径失败，请重试!");
            return;
        }
        App.showMsg("正在下载...");
        // VersionUpdateService gets the URL under "version" and the target file's path under
        // "download_path".
        Intent intent = new Intent(getBaseContext(), VersionUpdateService.class);
        intent.putExtra("version", downloadUrl);
        intent.putExtra("download_path", file.getAbsolutePath());
        startService(intent);
    }

    @PermissionDenied(10)
    public void getStorageFailed() {
        App.showMsg("请求文件权限失败");
    }

}
