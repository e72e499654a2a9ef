/*
 * Lets the user pick an avatar from the camera or from an in-app album, crop it, and hand the
 * result to a listener. Opening the view requests storage permission, and both pick paths stay
 * inert until it is granted. The camera path asks for camera permission, creates a temporary JPEG
 * and starts PhotoActivity; its result launches a CROP intent that writes back into that same
 * file. The album path starts AlbumActivity, then crops the returned item into a fresh temporary
 * file. The crop result is read through ImageUtil.setImage and passed to AvatarSuccessListener,
 * with mPublicPhotoPath linking the steps.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.OnClick;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.ui.album.AlbumActivity;
import com.obneren.jinjiadoctor.ui.album.PhotoActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AvatarDialog extends BaseDialogFragment {

    /**
     * Request codes shared by permission requests and activity results. The first two must match
     * the cases handled in AvatarDialog$$PermissionProxy.
     */
    private static final int RESULT_CODE_EXTERNAL_STORAGE = 0xE8;
    private static final int RESULT_CODE_TAKE_PHOTO = 0xE9;
    private static final int RESULT_CODE_TAKE_PHOTO_CROP = 0xEA;
    private static final int RESULT_CODE_TAKE_PICTURES = 0xEB;
    /**
     * Bundle keys used to carry the temporary path and the permission flag across recreation.
     */
    private static final String PATH = "path";
    private static final String PERMISSION = "permission";
    /**
     * Absolute path of the most recent temporary image. createCacheImageFile overwrites it, and
     * the crop steps and the cancel cleanup read it.
     */
    private String mPublicPhotoPath;
    /**
     * Becomes true only in the storage grant callback; takePhoto and takePictures do nothing while
     * it is false.
     */
    private boolean hasTempFilePermission;
    private AvatarSuccessListener mListener;


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof AvatarSuccessListener) {
            mListener = (AvatarSuccessListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the dialog is recreated while the camera or crop activity is in front, the restored
        // path is what lets its result be located.
        if (savedInstanceState != null) {
            mPublicPhotoPath = savedInstanceState.getString(PATH);
            hasTempFilePermission = savedInstanceState.getBoolean(PERMISSION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(PATH, mPublicPhotoPath);
        outState.putBoolean(PERMISSION, hasTempFilePermission);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_avatar, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        // The corner radius is given in pixels, so the rounding looks smaller on denser screens.
        gradientDrawable.setCornerRadius(20);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 80% of the screen, e.g. 576px on a 720px-wide display; the height
            // follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Storage permission is requested as soon as the view is set up. The outcome arrives through
     * onRequestPermissionsResult and the proxy, which set hasTempFilePermission.
     */
    @Override
    protected void initView() {
        // 先请求文件读写权限
        MPermissions.requestPermissions(this, RESULT_CODE_EXTERNAL_STORAGE, Manifest.permission.
                WRITE_EXTERNAL_STORAGE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches to the annotated grant and denied methods by request code.
        // Without this forwarding, the storage flag would never become true.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are acted on; any other result code leaves everything
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case RESULT_CODE_TAKE_PHOTO:
                    // 点击确定的回调剪裁图片
                    KLog.e("拍照成功");
                    // The path comes from createCacheImageFile in takePhotoSuccess. If it is
                    // empty, the photo cannot be found, so the dialog closes.
                    if (TextUtils.isEmpty(mPublicPhotoPath)) {
                        App.showMsg("未找到图片路径!");
                        dismissAllowingStateLoss();
                        return;
                    }

                    File destination = new File(this.mPublicPhotoPath);
                    // The crop's input and output are the same URI, so the cropped image replaces
                    // the photo in the same temporary file. getOutputURI returns null if that file
                    // no longer exists.
                    Uri source = getOutputURI(destination);
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // 读写权限
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(source, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("scale", true);
                    intent.putExtra("output", source);
                    // With return-data false, the crop activity is asked to write to the output
                    // URI rather than return a bitmap in the result intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true); // no face detection
                    startActivityForResult(intent, RESULT_CODE_TAKE_PHOTO_CROP);
                    break;
                case RESULT_CODE_TAKE_PHOTO_CROP:
                    // 裁剪后的图片返回
                    Log.i("CameraActivity", "onActivityResult");
                    // 取出图像进行处理
                    Intent dataIntent = new Intent();
                    // ImageUtil.setImage fills the intent from the file at mPublicPhotoPath. A
                    // missing isNull extra counts as true, so only an explicit false lets the
                    // result through.
                    dataIntent = ImageUtil.setImage(mPublicPhotoPath, dataIntent);
                    if (dataIntent.getBooleanExtra("isNull", true)) {
                        App.showMsg("未找到图片!");
                        dismissAllowingStateLoss();
                        return;
                    }
                    // 剪裁后的图片回调回去
                    if (mListener != null) {
                        // Without a listener the cropped image is dropped, but the dialog still
                        // closes below.
                        mListener.success(dataIntent);
                    }
                    dismissAllowingStateLoss();

                    break;

                case RESULT_CODE_TAKE_PICTURES:
                    // 选择完图片的回调
                    File photoFile = null;
                    try {
                        // A fresh temporary file becomes the crop output and also replaces
                        // mPublicPhotoPath, which the later crop result reads.
                        photoFile = createCacheImageFile();
                        if (photoFile == null) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        App.showMsg("未找到图片路径!");
                        dismissAllowingStateLoss();
                        return;
                    }
                    // The string extra named data from AlbumActivity is appended as the last path
                    // segment of the external images content URI.
                    Uri sourceUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"),
                            data.getStringExtra("data"));
                    getContext().grantUriPermission(getContext().getPackageName(), sourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent pictureIntent = new Intent("com.android.camera.action.CROP");
                    pictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    pictureIntent.setDataAndType(sourceUri, "image/*");
                    pictureIntent.putExtra("crop", "true");
                    pictureIntent.putExtra("scale", true);
                    Uri outputUri = getOutputURI(photoFile);
                    pictureIntent.putExtra("output", outputUri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The grant flags above then also cover the output URI.
                        pictureIntent.setClipData(ClipData.newRawUri(null, outputUri));
                    }
                    pictureIntent.putExtra("return-data", false);
                    pictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    pictureIntent.putExtra("noFaceDetection", true); // no face detection
                    // Both pick paths end in RESULT_CODE_TAKE_PHOTO_CROP, so one branch handles
                    // the cropped file at mPublicPhotoPath.
                    startActivityForResult(pictureIntent, RESULT_CODE_TAKE_PHOTO_CROP);
                    break;
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            // 删除临时文件
            if (mPublicPhotoPath != null) {
                // Cancelling any of the activities deletes the temporary file. The loop retries
                // delete until it succeeds, then clears the path. If the file does not exist, the
                // loop does not run and the path is kept.
                File mTmpFile = new File(mPublicPhotoPath);
                while (mTmpFile != null && mTmpFile.exists()) {
                    if (mTmpFile.delete()) {
                        mTmpFile = null;
                        mPublicPhotoPath = null;
                    }
                }
            }

        }
    }

    @Nullable
    @OnClick(R.id.take_photo)
    public void takePhoto() {
        // Without storage permission a tap does nothing; with it, the camera permission result
        // decides in takePhotoSuccess whether the camera screen opens.
        if (hasTempFilePermission) {
            MPermissions.requestPermissions(this, RESULT_CODE_TAKE_PHOTO, Manifest.permission.CAMERA);
        }
    }

    @Nullable
    @OnClick(R.id.take_pictures)
    public void takePictures() {
        if (hasTempFilePermission) {
            // No temporary file is created before the album opens; one is made only when a result
            // comes back.
            Intent intent = new Intent(getContext(), AlbumActivity.class);
            startActivityForResult(intent, RESULT_CODE_TAKE_PICTURES);
        }

    }

    @Nullable
    @OnClick(R.id.cancel)
    public void cancel() {
        dismissAllowingStateLoss();
    }


    @PermissionGrant(RESULT_CODE_EXTERNAL_STORAGE)
    public void getStorageSuccess() {
        hasTempFilePermission = true;
    }

    @PermissionDenied(RESULT_CODE_EXTERNAL_STORAGE)
    public void getStorageFailed() {
        hasTempFilePermission = false;
        App.showMsg("请求文件权限失败");
    }

    @PermissionGrant(RESULT_CODE_TAKE_PHOTO)
    public void takePhotoSuccess() {
        // The temporary file must exist before launch. It is passed both as a URI under
        // MediaStore.EXTRA_OUTPUT and as a raw path under the Path extra, and createCacheImageFile
        // stores that same path for the crop step.
        Intent takePictureIntent = new Intent(getContext(), PhotoActivity.class);
        File photoFile = null;
        try {
            photoFile = createCacheImageFile();
            if (photoFile == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            App.showMsg("创建图片存储路径失败!");
            return;
        }

        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputURI(photoFile));
        takePictureIntent.putExtra("Path", mPublicPhotoPath);
        startActivityForResult(takePictureIntent, RESULT_CODE_TAKE_PHOTO);
    }

    @PermissionDenied(RESULT_CODE_TAKE_PHOTO)
    public void takePhotoFailed() {
        App.showMsg("请求相机权限失败");
    }

    /**
     * 创建拍照存储的图片路径
     */
    private File createCacheImageFile() throws IOException {
        // Falls back to the internal cache when external cache storage is unavailable; images go
        // under a Pictures subfolder.
        File storageDir = getContext().getExternalCacheDir();
        if (storageDir == null || !storageDir.exists()) {
            storageDir = getContext().getCacheDir();
        }
        storageDir = new File(storageDir, "Pictures/");
        if (!storageDir.exists()) {
            // The result of mkdir is not checked. If the folder is absent, createTempFile throws
            // IOException, which both callers report with a message.
            storageDir.mkdir();
        }
        // The prefix is TEMP_AVATAR_ followed by the current time as yyyyMMdd_HHmmss_.
        // createTempFile adds a generated part and .jpg, so two calls within the same second still
        // get distinct names.
        String imageFileName = String.format(Locale.getDefault(), "TEMP_AVATAR_%s",
                new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date()));
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Every call replaces mPublicPhotoPath, so the latest file created is the one later steps
        // use.
        mPublicPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void setListener(AvatarSuccessListener listener) {
        this.mListener = listener;
    }

    private Uri getOutputURI(File photoFile) {
        Uri outputUri = null;
        // Returns null when the file is null or missing. On KitKat and later it builds a
        // FileProvider URI with authority packageName + ".FileProvider", which needs a provider
        // declared under that authority; older releases get a file URI.
        if (photoFile != null && photoFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                outputUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".FileProvider", photoFile);
                getContext().grantUriPermission(getContext().getPackageName(), outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                outputUri = Uri.fromFile(photoFile);
            }
        }
        return outputUri;

    }

    @Override
    public void onDetach() {
        // Dropping the listener means a detached dialog keeps no reference to its former host.
        this.mListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        KLog.e("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        KLog.e("onResume");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        KLog.e("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        KLog.e("onDestroy");
        super.onDestroy();
    }


    /**
     * Receives the intent that ImageUtil.setImage built from the cropped file.
     */
    public interface AvatarSuccessListener {
        void success(Intent data);
    }
}
