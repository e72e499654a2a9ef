package com.obneren.jinjiadoctor.util;

import android.content.Context;

import com.obneren.jinjiadoctor.api.Api;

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
    // 接口地址由 jinjiadoctor.api_base 指定时，OSS 也指向同一服务器（取其 scheme://host:port/）
    private static final String endpoint = System.getProperty("jinjiadoctor.api_base") == null
            ? "http://oss-cn-hangzhou.aliyuncs.com/"
            : URI.create(Api.BASE_URL).resolve("/").toString();
    private static OssHelper HELPER = new OssHelper();

    private OssHelper() {
    }

    public static OssHelper getInstance() {
        return HELPER;
    }

    public static OSS getInstance(Context mContext) {
        if (sOSS == null) {
            synchronized (OssHelper.class) {
                if (sOSS == null) {
                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    OSSPlainTextAKSKCredentialProvider mProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

                    ClientConfiguration mConf = new ClientConfiguration();
                    mConf.setConnectionTimeout(15 * 1000); // 连接超时
                    mConf.setSocketTimeout(15 * 1000); // socket超时
                    mConf.setMaxConcurrentRequest(5); // 最大并发请求数
                    mConf.setMaxErrorRetry(2); // 失败后最大重试次数

                    sOSS = new OSSClient(mContext, endpoint, mProvider, mConf);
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
                    PutObjectResult result = sOSS.putObject(new PutObjectRequest(bucketName, objectKey, ImageUtil.getCompressBitmapByte(filePath, 400)));
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (ClientException | ServiceException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
