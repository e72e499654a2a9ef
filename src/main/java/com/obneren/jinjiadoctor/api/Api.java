/*
 * Builds one shared Retrofit ApiService on an OkHttp client, created lazily by the holder class on
 * the first getIntance call. Each request first passes the optional WeChat-host rewrite and the
 * body logger as application interceptors. It then passes the header interceptor at the network
 * stage, which adds the version header and, for a logged-in user, the api_token header. Responses
 * are parsed by Gson and returned as RxJava observables.
 */
package com.obneren.jinjiadoctor.api;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.util.NetworkUtil;

import greendao.entity.User;
import greendao.util.UserHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit请求类
 */
public class Api {

    /**
     * Loads SingletonHolder on the first call, so the client is built once, and JVM class
     * initialisation makes that thread-safe.
     */
    public static Api getIntance() {
        return SingletonHolder.API;
    }

    /**
     * 接口地址，可由系统属性 jinjiadoctor.api_base 指定（测试与本机运行时指向本地服务）
     */
    public static final String BASE_URL = System.getProperty("jinjiadoctor.api_base", "https://api.clinic.example/ver100/");

    /**
     * 微信接口的固定主机（见ApiService的wxAccessToken等）
     */
    private static final String WX_HOST = "api.weixin.qq.com";

    private ApiService service;

    public ApiService getService() {
        return service;
    }

    private Api() {
        // 为每个请求添加版本号，已登录时再添加api_token
        Interceptor mTokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response;
                // Without a connection it only shows a message and still sends the request with
                // the version header, so the outcome is left to OkHttp.
                if (!NetworkUtil.isConnected(App.getAppContext())) {
                    App.showMsg("网络连接不稳定");
                    Request request = chain.request()
                            .newBuilder()
                            .header("API_VER", App.getVersion())
                            .build();
                    response = chain.proceed(request);
                } else {
                    final User user = UserHelper.getInstance()
                            .getOnLineUser();
                    // The token is added only when checkOnline accepts the stored user; otherwise
                    // the request goes out like an anonymous one.
                    if (!UserHelper.checkOnline(user)) {
                        Request request = chain.request()
                                .newBuilder()
                                .header("API_VER", App.getVersion())
                                .build();
                        response = chain.proceed(request);
                    } else {
                        Request request = chain.request()
                                .newBuilder()
                                .header("API_VER", App.getVersion())
                                .header("api_token", user.getApiToken())
                                .build();
                        response = chain.proceed(request);
                    }
                }
                return response;
            }
        };

        // log拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);   // BODY 接口的所有信息-包括头信息和body

        // okhttp
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder().readTimeout(7676L, TimeUnit.MILLISECONDS)
                        .connectTimeout(7676L, TimeUnit.MILLISECONDS);
        // 指定了接口地址时，微信接口也改发到该地址的主机（本机服务）
        if (System.getProperty("jinjiadoctor.api_base") != null) {
            // HttpUrl.get throws IllegalArgumentException while the singleton is built if the
            // property is not a valid http or https URL.
            final HttpUrl base = HttpUrl.get(BASE_URL);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Only scheme, host and port are swapped and the path is kept as sent, so with
                    // a base of port 8080 under /ver100/, a WeChat path /sns/x goes to that host
                    // and port as /sns/x, not /ver100/sns/x.
                    if (WX_HOST.equals(request.url().host())) {
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme())
                                .host(base.host())
                                .port(base.port())
                                .build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            });
        }
        // Application interceptors run in the order added, so a rewritten WeChat URL is what gets
        // logged; the header interceptor runs at the network stage, so API_VER and api_token do
        // not appear in the log.
        final OkHttpClient client = builder
                .addInterceptor(interceptor)
                .addNetworkInterceptor(mTokenInterceptor)
                .build();
        final Retrofit retrofit =
                new Retrofit.Builder().baseUrl(BASE_URL)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build();
        // Retrofit resolves relative endpoint paths against BASE_URL, which must end with a slash.
        service = retrofit.create(ApiService.class);
    }

    private static class SingletonHolder {
        private static final Api API = new Api();
    }
}
