/*
 * Shows a live camera preview on a SurfaceView and, when the shutter button is pressed, writes the
 * captured JPEG bytes to the file path passed in the intent. The camera is opened in onResume and
 * released in onPause. The preview starts only once both a camera and a surface holder exist,
 * because the surface callbacks and onResume can arrive in either order. Every outcome finishes
 * the activity with a result: OK after a write, CANCELED if the camera cannot be opened, no path
 * was given, or the write fails.
 */
package com.obneren.jinjiadoctor.ui.album;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.KLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：相机预览，点“拍照”后把照片（JPEG）写进调用方在 "Path" 里给的文件并返回 RESULT_OK；
 * 打不开相机或保存失败时提示并返回 RESULT_CANCELED。
 */
public class PhotoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private View mTake;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
    }

    @Override
    protected void initView() {
        // The path is read once here and used by save. If it is missing or empty, the shot is
        // discarded.
        mPath = getIntent().getStringExtra("Path");
        ((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
        mTake = findViewById(R.id.take);
        mTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null on a device with no back-facing camera and throws a
            // RuntimeException when the camera is busy or unavailable. Both cases end up in the
            // null branch below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
        if (mCamera == null) {
            App.showMsg("无法打开相机");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // If the surface already exists, surfaceCreated will not fire again, so the preview has to
        // be started here.
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so the device is not held while the activity is in
        // the background. onResume opens it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // Handles the case where the surface appears after onResume has opened the camera.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops startPreview from using a surface that no longer exists.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startPreview() {
        // Either the camera or the surface may be missing, depending on which lifecycle callback
        // arrived first.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            KLog.e(e);
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        // 一次只拍一张
        mTake.setEnabled(false);
        // Only the JPEG callback is passed. The shutter and raw callbacks are null, so nothing
        // else receives the image.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                save(data);
            }
        });
    }

    private void save(byte[] data) {
        if (TextUtils.isEmpty(mPath) || data == null) {
            App.showMsg("未找到图片路径!");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FileOutputStream out = null;
        try {
            // Creates or overwrites the file at mPath.
            out = new FileOutputStream(mPath);
            out.write(data);
            // The result is set before the stream is closed, so a failure during close is only
            // printed and the result stays OK.
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            App.showMsg("保存照片失败");
            setResult(RESULT_CANCELED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on success and on write failure alike, so the shutter button never needs to be
        // enabled again.
        finish();
    }
}
