package com.obneren.jinjiadoctor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.wxapi.WXEntryActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.tap;
import static com.obneren.jinjiadoctor.ScreenDriver.type;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sign-in tests do on the screens: start activities as the app starts them (a finished
 * one destroyed first), fill the forms, play the WeChat app's answer, and fresh accounts on the
 * stand-in server.
 */
final class LoginFlow extends StartedActivities {

    private static int sSerial;

    @Override
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        destroyFinished();
        return super.start(cls, intent);
    }

    LoginActivity startLogin() {
        return start(LoginActivity.class);
    }

    /** The next activity the app started (from any screen; it must have started already), started. */
    @Override
    public <T extends Activity> T follow(Class<T> cls) {
        return start(cls, ScreenDriver.started(cls));
    }

    /** The WeChat app's answer to a sign-in request reaches the app's WXEntryActivity. */
    void answerWechat() {
        ShadowLooper.idleMainLooper();
        follow(WXEntryActivity.class);
    }

    /** Sends the SMS code to the form's phone and waits until the server has it. */
    static String sendCode(View root, final String mobile) {
        type(root, R.id.phone_input, mobile);
        tap(root, R.id.code_send);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return TestServer.SERVER.smsCode(mobile) != null;
            }
        });
        return TestServer.SERVER.smsCode(mobile);
    }

    /** Fills the register form (code asked for and typed as given), picks 男, agrees, submits. */
    static void fillRegister(View root, String code, String password) {
        type(root, R.id.code_input, code);
        type(root, R.id.password_input, password);
        type(root, R.id.password2_input, password);
        long now = SystemClock.uptimeMillis();
        root.findViewById(R.id.sex).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.sex_male).performClick();
        ((CheckBox) root.findViewById(R.id.checkbox)).setChecked(true);
        tap(root, R.id.submit);
    }

    /** A mobile no account has. */
    static String freshMobile() {
        return TestServer.freshMobile("139");
    }

    /** A new account on the server (password 123456). */
    static State.User newAccount() {
        String mobile = freshMobile();
        synchronized (TestServer.SERVER.state) {
            State.User user = TestServer.newAccount(mobile, "新用户" + mobile.substring(7));
            user.sex = "female";
            return user;
        }
    }

    /** A name for a third-party account no test has used. */
    static String freshPlatformUser(String prefix) {
        return prefix + System.nanoTime() + (sSerial++);
    }
}
