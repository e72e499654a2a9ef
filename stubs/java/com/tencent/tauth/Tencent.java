/*
 * Stand-in for the QQ connect SDK (package com.tencent.tauth).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Plays the QQ app. Sign-in always agrees and answers, on the main thread, with
 * {access_token, expires_in, openid}; the openid is stable for the QQ account signed in on the
 * device (the system property {@code jinjiadoctor.qq.user}, "test" if unset) and this app id.
 * A share with a title and a target url completes; without them it fails. Answers go straight to
 * the listener, never through an activity result, so the two static result hand-offs find nothing.
 */
public class Tencent {

    private static final long EXPIRES_IN_SECONDS = 7776000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String mAppId;
    private String mAccessToken;
    private long mExpiresAt;
    private String mOpenId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openIdOf(account()));
            answer.put("access_token", randomHex(16));
            answer.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        mAccessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException ignored) {
        }
        mExpiresAt = SystemClock.elapsedRealtime() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** Forgets the token and openid, so the next sign-in asks again. */
    public void logout(Context context) {
        mAccessToken = null;
        mOpenId = null;
        mExpiresAt = 0;
    }

    /** True once a token that has not expired and an openid are set. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
                && SystemClock.elapsedRealtime() < mExpiresAt;
    }

    /** Shares the page the bundle describes ("title", "targetUrl", optional "summary", "imageUrl"). */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (params == null || TextUtils.isEmpty(params.getString("title"))
                || TextUtils.isEmpty(params.getString("targetUrl"))) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "传入参数有误!", "title and targetUrl are required"));
                }
            });
            return;
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    /** Answers never come back as activity results here, so there is nothing to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static String account() {
        String account = System.getProperty("jinjiadoctor.qq.user");
        return TextUtils.isEmpty(account) ? "test" : account;
    }

    private String openIdOf(String account) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("qq:" + mAppId + ":" + account).getBytes("UTF-8"));
            return hex(digest).toUpperCase(Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b).toUpperCase(Locale.US);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
