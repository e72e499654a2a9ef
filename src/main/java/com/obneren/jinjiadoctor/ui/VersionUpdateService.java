/*
 * Downloads an app package through the system DownloadManager and opens the installer once it
 * finishes. onStartCommand accepts one request at a time, guarded by isUpdating. It needs a
 * "version" extra, parsed as the download URI, and a "download_path" extra, used as the
 * destination file. It enqueues the download, keeps the returned id in taskId, and registers
 * DownLoadCompleteReceiver for completion broadcasts. The receiver ignores ids other than taskId.
 * For a matching id it looks up the file path, launches an install intent and stops the service.
 * onDestroy then unregisters the receiver and clears isUpdating.
 */
package com.obneren.jinjiadoctor.ui;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.obneren.jinjiadoctor.App;

import java.io.File;
import java.lang.ref.WeakReference;

public class VersionUpdateService extends Service {

    public final static String TAG = "VersionUpdateService";

    /**
     * The id returned by enqueue. The receiver compares it with each completion broadcast so other
     * downloads are ignored.
     */
    private long taskId;
    /**
     * True from the first accepted start until onDestroy. Later start requests are dropped while
     * it is set.
     */
    private boolean isUpdating;

    /**
     * Non-null only once a download has been started, which is what onDestroy checks before
     * unregistering.
     */
    private  DownLoadCompleteReceiver receiver = null;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound. It is driven only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, a download already in progress, or a missing extra returns without doing
        // anything.
        if (intent == null || isUpdating || !intent.hasExtra("version") || !intent.hasExtra("download_path")) {
            return super.onStartCommand(intent, flags, startId);
        }

        isUpdating = true;

        String version = intent.getStringExtra("version");

        String download_path = intent.getStringExtra("download_path");

        receiver = new DownLoadCompleteReceiver(this);

        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The "version" extra is what gets parsed as the address to download from.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version));

        request.setDestinationUri(getOutputURI(new File(download_path)));

        request.setTitle("版本更新");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        taskId = dm.enqueue(request);
        // The receiver is registered only after the download has been enqueued and taskId has been
        // set.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        isUpdating = false;
        if (receiver != null) {
            // Unregistering only when a receiver was created keeps a service that never started a
            // download from unregistering nothing.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private Uri getOutputURI(File outputFile) {
        // A null file yields a null URI.
        return outputFile != null ? Uri.fromFile(outputFile) : null;
    }

    /**
     * Static and holding the service through a WeakReference, so the receiver itself does not keep
     * the service reachable.
     */
    public  static class DownLoadCompleteReceiver extends BroadcastReceiver {
        private  WeakReference<VersionUpdateService> weak = null;

        public DownLoadCompleteReceiver(VersionUpdateService s) {
            weak=new WeakReference<>(s);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // If the service has already been collected, the broadcast is ignored.
            if(weak==null||weak.get()==null)
                return;

            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                // When the id extra is missing, the value falls back to -1.
                long IDid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (IDid == weak.get().taskId) {
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    String apkPath = null;
                    try {
                        // Reads the DATA column of the first row for the downloaded file's URI.
                        // Any failure here, such as a null cursor or an empty result, ends in the
                        // catch block, which shows a message and stops the service.
                        Cursor cursor = context.getContentResolver().query(dm.getUriForDownloadedFile(IDid), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                        try {
                            cursor.moveToFirst();
                            apkPath = cursor.getString(0);
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.showMsg("未找到安装包");
                        weak.get().stopSelf();
                        return;
                    }

                    Intent data = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because the activity is started from a receiver context
                    // rather than from an activity.
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    //判断是否是AndroidN以及更高的版本
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                        File apk = new File(apkPath);

                        Uri apkUri = FileProvider.getUriForFile(context, "com.obneren.jinjiadoctor.FileProvider", apk);
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        data.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {

                        data.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                    }

                    context.startActivity(data);

                    // Stopping the service leads to onDestroy, which unregisters this receiver and
                    // resets isUpdating.
                    weak.get().stopSelf();

                }

            }
        }
    }
}
