/*
 * Shows a dialog that shares a link, built from the fragment's argument bundle, to WeChat chat,
 * WeChat Moments or QQ. A tap goes through click to one share path. The two WeChat paths download
 * the "imageUrl" image on an IO thread, shrink it to a 120×120 PNG thumbnail, and then build the
 * request from "targetUrl", "title" and "summary" on the main thread. The QQ path hands the whole
 * bundle to the Tencent SDK, and results come back through onActivityResult into the shared
 * mIUiListener, which shows a message. The WeChat paths and the cancel button dismiss the dialog
 * themselves, and onActivityResult dismisses it after QQ.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.OnClick;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.util.KLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareDialog extends BaseDialogFragment {

    public static ShareDialog newInstance(Bundle bundle) {
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invitation, container, false);
    }

    @Override
    protected void initView() {

    }

    /**
     * Shared by shareToQQ and onActivityResult, so each QQ outcome is reported through the same
     * three messages. onComplete also logs the SDK's result object.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            App.showMsg("分享成功");
            KLog.i(o);
        }

        @Override
        public void onError(UiError uiError) {
            App.showMsg("分享出错");
        }

        @Override
        public void onCancel() {
            App.showMsg("分享取消");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Tencent SDK with mIUiListener before the codes are checked.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        // Only request code 10100 combined with one of the three listed result codes also passes
        // the data to handleResultData with the same listener. All other combinations skip this
        // step.
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, mIUiListener);
            }
        }
        // The dialog closes after any activity result, whether handled or not. The state-loss
        // variant avoids an exception if the state was already saved.
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(20);
        dialog.getWindow().setBackgroundDrawable(drawable);
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // after onCreateDialog returns.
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
            // The width is 80% of the screen, truncated to int: a 1080-pixel display gives 864
            // pixels. The height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * One handler serves all four buttons and branches on the view id. The listeners are attached
     * by ShareDialog$$ViewBinder.
     */
    @OnClick({R.id.invitation_wx, R.id.invitation_wx_circle, R.id.invitation_qq, R.id.invitation_cancel})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.invitation_wx:
                shareToWx();
                break;
            case R.id.invitation_wx_circle:
                shareToWxCircle();
                break;
            case R.id.invitation_qq:
                shareToQQ();
                break;
            case R.id.invitation_cancel:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private void shareToWx() {
        // The empty string only triggers a single emission. The download in map runs on an IO
        // thread, and the later observeOn moves onNext to the main thread, where the request is
        // sent.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(getThis().bindToLifecycle())
                .map(new Func1<String, byte[]>() {
                    @Override
                    public byte[] call(String s) {
                        // The thumbnail is always 120×120 with filtering, whatever the source's
                        // aspect ratio. Any exception thrown here goes to onError, so the dialog
                        // is dismissed and no request is sent.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(getNetworkImage(getArguments().getString("imageUrl")), 120, 120, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        return baos.toByteArray();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        // just emits once and then completes, so this runs after onNext has
                        // already sent the request.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        WXWebpageObject object = new WXWebpageObject();
                        object.webpageUrl = getArguments().getString("targetUrl");

                        WXMediaMessage message = new WXMediaMessage();
                        message.title = getArguments().getString("title");
                        message.description = getArguments().getString("summary");
                        message.mediaObject = object;
                        message.thumbData = bytes;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "资讯分享";
                        req.message = message;
                        // WXSceneSession targets a chat, and it is the only field that differs
                        // from shareToWxCircle, which uses WXSceneTimeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        App.getApp().getIWXAPI().sendReq(req);
                    }
                });
    }

    private void shareToWxCircle() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(getThis().bindToLifecycle())
                .map(new Func1<String, byte[]>() {
                    @Override
                    public byte[] call(String s) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(getNetworkImage(getArguments().getString("imageUrl")), 120, 120, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        return baos.toByteArray();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        WXWebpageObject object = new WXWebpageObject();
                        object.webpageUrl = getArguments().getString("targetUrl");

                        WXMediaMessage message = new WXMediaMessage();
                        message.title = getArguments().getString("title");
                        message.description = getArguments().getString("summary");
                        message.mediaObject = object;
                        message.thumbData = bytes;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "资讯分享";
                        req.message = message;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        App.getApp().getIWXAPI().sendReq(req);
                    }
                });
    }

    private void shareToQQ() {
        // The argument bundle is passed unchanged as the QQ share parameters. The dialog stays
        // open here, and onActivityResult dismisses it.
        App.getApp().getTencent().shareToQQ(getActivity(), getArguments(), mIUiListener);
    }

    /**
     * 根据网络图片url获取bitmap对象
     */
    public static Bitmap getNetworkImage(String url) {
        String TAG = "AsynLoadImg";
        KLog.a(TAG, "getbitmap:" + url);
        // Blocks on network I/O, so it must run off the main thread, as both WeChat paths ensure
        // through the IO scheduler. Returns null if the URL is malformed, the connection or read
        // fails, memory runs out, or the stream can't be decoded.
        Bitmap mBitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            try {
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap decoded;
                try {
                    // The stream is closed even if decoding throws. An IOException from close
                    // still discards the decoded bitmap, because mBitmap is set only afterwards.
                    decoded = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }

                KLog.a(TAG, "image download finished." + url);
                mBitmap = decoded;
            } finally {
                // This runs after the inner finally, so the stream is always closed before the
                // connection is released.
                conn.disconnect();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            KLog.a(TAG, "getbitmap bmp fail---");
        } catch (IOException e) {
            e.printStackTrace();
            KLog.a(TAG, "getbitmap bmp fail---");
        }
        return mBitmap;

    }
}
