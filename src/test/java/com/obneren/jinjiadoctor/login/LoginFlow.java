package com.obneren.jinjiadoctor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.server.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the sign-in tests do on the screens: start activities as the app starts them, fill the
 * forms, play the WeChat app's answer, and fresh accounts on the stand-in server.
 */
final class LoginFlow {

    private static int sSerial;

    /** Started in this test; destroyed afterwards so no screen stays subscribed to EventBus. */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        destroyFinished();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    LoginActivity startLogin() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** The next activity the app started (from any screen), started the way Android would. */
    <T extends Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return start(cls, next);
    }

    /** Waits until the app has started another activity. */
    static void waitForStart() {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    /** The WeChat app's answer to a sign-in request reaches the app's WXEntryActivity. */
    void answerWechat() {
        ShadowLooper.idleMainLooper();
        follow(WXEntryActivity.class);
    }

    /** Android destroys a finished activity; Robolectric leaves that to the test. */
    private void destroyFinished() {
        for (ActivityController<?> c : new ArrayList<>(mStarted)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                mStarted.remove(c);
            }
        }
    }

    void destroyAll() {
        for (ActivityController<?> c : mStarted) {
            c.pause().stop().destroy();
        }
        mStarted.clear();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps a view, then lets the tap's debounce pass (ButterKnife ignores a second tap in one frame). */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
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
        synchronized (TestServer.SERVER.state) {
            while (true) {
                String mobile = String.format("139%08d", (System.nanoTime() / 1000 + sSerial++) % 100000000L);
                if (TestServer.SERVER.state.userByMobile(mobile) == null) {
                    return mobile;
                }
            }
        }
    }

    /** A new account on the server (password 123456); returns its mobile. */
    static State.User newAccount() {
        String mobile = freshMobile();
        synchronized (TestServer.SERVER.state) {
            State.User user = new State.User();
            for (State.User u : TestServer.SERVER.state.users) {
                user.user_id = Math.max(user.user_id, u.user_id);
            }
            user.user_id++;
            user.mobile = mobile;
            user.password = "123456";
            user.nickname = "新用户" + mobile.substring(7);
            user.sex = "female";
            TestServer.SERVER.state.users.add(user);
            return user;
        }
    }

    /** A name for a third-party account no test has used. */
    static String freshPlatformUser(String prefix) {
        return prefix + System.nanoTime() + (sSerial++);
    }
}
