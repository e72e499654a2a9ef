/*
 * Provides a process-wide OSS client for the jinjia bucket and an Rx wrapper that compresses an
 * image file and uploads it. getInstance(Context) builds the client lazily and rebuilds it
 * whenever the resolved endpoint differs from the one it was built for, keeping that endpoint and
 * the Context in static fields. updateFile reuses the stored Context, so a call to
 * getInstance(Context) must come first.
 */
package com.obneren.jinjiadoctor.util;

import android.content.Context;

import java.net.URI;

import me.oo.aliyun.oss.ClientConfiguration;
import me.oo.aliyun.oss.ClientException;
import me.oo.aliyun.oss.OSS;
import me.oo.aliyun.oss.OSSClient;
import me.oo.aliyun.oss.ServiceException;
import me.oo.aliyun.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import me.oo.aliyun.oss.model.PutObjectRequest;
import me.oo.aliyun.oss.model.PutObjectResult;

import rx.Observable;
import rx.Subscriber;

public class OssHelper {

    private static OSS sOSS;
    private static final String bucketName = "jinjia";
    // sOSS 所用的服务地址与 Context
    private static String sEndpoint;
    private static Context sContext;
    /**
     * The instance exists only for updateFile; the OSS client itself is static.
     */
    private static OssHelper HELPER = new OssHelper();

    private OssHelper() {
    }

    public static OssHelper getInstance() {
        return HELPER;
    }

    // 接口地址由 jinjiadoctor.api_base 指定时，OSS 也指向同一服务器（取其 scheme://host:port/）；
    // 每次取用时读设置，App 启动后才指定的地址也能生效
    private static String endpoint() {
        String apiBase = System.getProperty("jinjiadoctor.api_base");
        // A base with path /api/v1, for example, resolves to the same scheme, host and port with
        // path /.
        return apiBase == null ? "http://oss-cn-hangzhou.aliyuncs.com/" : URI.create(apiBase).resolve("/").toString();
    }

    public static OSS getInstance(Context mContext) {
        String endpoint = endpoint();
        // The check runs once without the lock and again inside it, so two threads that both see a
        // stale client build only one replacement.
        if (sOSS == null || !endpoint.equals(sEndpoint)) {
            synchronized (OssHelper.class) {
                if (sOSS == null || !endpoint.equals(sEndpoint)) {
                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    OSSPlainTextAKSKCredentialProvider mProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

                    ClientConfiguration mConf = new ClientConfiguration();
                    mConf.setConnectionTimeout(15 * 1000); // 连接超时
                    mConf.setSocketTimeout(15 * 1000); // socket超时
                    mConf.setMaxConcurrentRequest(5); // 最大并发请求数
                    mConf.setMaxErrorRetry(2); // 失败后最大重试次数

                    sOSS = new OSSClient(mContext, endpoint, mProvider, mConf);
                    // Recording the endpoint lets the next call detect a changed setting.
                    sEndpoint = endpoint;
                    sContext = mContext;
                }
            }
        }
        return sOSS;
    }

    //同步上传
    public Observable<PutObjectResult> updateFile(final String objectKey, final String filePath) {
        return Observable.create(new Observable.OnSubscribe<PutObjectResult>() {
            @Override
            public void call(final Subscriber<? super PutObjectResult> subscriber) {
                try {
                    // Runs on whichever thread subscribes and blocks it until the upload finishes;
                    // the compressed bytes, not the file itself, are sent under objectKey.
                    PutObjectResult result = getInstance(sContext).putObject(new PutObjectRequest(bucketName, objectKey, ImageUtil.getCompressBitmapByte(filePath, 400)));
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (ClientException | ServiceException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
