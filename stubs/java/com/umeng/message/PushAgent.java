/*
 * Stand-in for the Umeng push SDK (package com.umeng.message).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ta.utdid2.device.UTDevice;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Push registration. No pushes are delivered on this device; registering gives the device its
 * token (44 hex characters made from the app and the device id), which is then kept and returned
 * by {@link #getRegistrationId()}.
 */
public class PushAgent {

    private static final String PREFS = "push_agent_store";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent sInstance;

    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new PushAgent(app != null ? app : context);
        }
        return sInstance;
    }

    /** Registers the device; the token comes back on the main thread. */
    public void register(final IUmengRegisterCallback callback) {
        final String token;
        try {
            token = makeToken();
        } catch (Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("-1", "注册失败");
                }
            });
            return;
        }
        prefs().edit().putString(KEY_TOKEN, token).apply();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    /** The token from the last registration, or "" before the first one. */
    public String getRegistrationId() {
        return prefs().getString(KEY_TOKEN, "");
    }

    private String makeToken() throws Exception {
        String seed = mContext.getPackageName() + ":" + UTDevice.getUtdid(mContext);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            sb.append(String.format(Locale.US, "%02x", digest[i] & 0xff));
        }
        return sb.toString();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
