package com.obneren.jinjiadoctor;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.ui.MainActivity;

import greendao.entity.User;
import greendao.util.UserHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.oo.navigationbar.BottomNavigationBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stub.server.State;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for tests: started once, and the app's API setting pointed at it before
 * the app's Api class is loaded. Also waits for answers that come back on the main looper, and
 * puts fresh accounts and patients on the server.
 */
public final class TestServer {

    public static final StubServer SERVER = StubServer.start();

    static {
        System.setProperty("jinjiadoctor.api_base", SERVER.baseUrl());
    }

    public interface Condition {
        boolean ok();
    }

    /** Runs the main looper until the condition holds (network answers arrive on io threads). */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.ok()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitUntil, the main looper's clock moving on by clockMillis a turn (for the screens' delayed steps). */
    public static void waitUntil(final long clockMillis, final Condition condition) {
        waitUntil(new Condition() {
            @Override
            public boolean ok() {
                ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS);
                return condition.ok();
            }
        });
    }

    private static int sSerial;

    /** A mobile no account has: the prefix and eight digits. */
    public static String freshMobile(String prefix) {
        synchronized (SERVER.state) {
            while (true) {
                String mobile = String.format(prefix + "%08d", (System.nanoTime() / 1000 + sSerial++) % 100000000L);
                if (SERVER.state.userByMobile(mobile) == null) {
                    return mobile;
                }
            }
        }
    }

    /**
     * A new account on the server (password 123456) with the next user_id. The mobile and the
     * nickname are formats of that user_id (e.g. "136%08d"); a plain text is taken as it is.
     */
    public static State.User newAccount(String mobile, String nickname) {
        synchronized (SERVER.state) {
            State.User user = new State.User();
            for (State.User u : SERVER.state.users) {
                user.user_id = Math.max(user.user_id, u.user_id);
            }
            user.user_id++;
            user.mobile = String.format(mobile, user.user_id);
            user.password = "123456";
            user.nickname = String.format(nickname, user.user_id);
            SERVER.state.users.add(user);
            return user;
        }
    }

    /** A fresh account of its own (tests do not share its state) with this balance and pay password, logged in. */
    public static State.User newUser(String mobile, String nickname, String balance, String payPassword) {
        State.User user;
        synchronized (SERVER.state) {
            user = newAccount(mobile, nickname);
            SERVER.state.wallet.account(user.user_id).balance = new BigDecimal(balance);
            SERVER.state.wallet.account(user.user_id).pay_password = payPassword;
        }
        loginAs(user.mobile);
        return user;
    }

    /** A patient of the user's as addPatient stores it. */
    public static State.Consult.Patient addPatient(State.User user, String name, String sex, int age, boolean isDefault) {
        synchronized (SERVER.state) {
            State.Consult c = SERVER.state.consult;
            State.Consult.Patient p = new State.Consult.Patient();
            p.patient_id = c.nextPatientId();
            p.user_id = user.user_id;
            p.name = name;
            p.sex = sex;
            p.age = age;
            p.is_default = isDefault ? 1 : 0;
            c.patients.add(p);
            return p;
        }
    }

    /** Logs a seeded account in as the app does after user/login: a fresh token, stored online. */
    public static User loginAs(String mobile) {
        State.User account;
        String token;
        synchronized (SERVER.state) {
            account = SERVER.state.userByMobile(mobile);
            token = SERVER.state.issueToken(account);
        }
        User user = new User();
        user.setUser_id(account.user_id);
        user.setMobile(account.mobile);
        user.setNickname(account.nickname);
        user.setAvatar(account.avatar);
        user.setApiToken(token);
        user.setRcloud_token(account.rcloud_token);
        user.setIs_doctor(String.valueOf(account.is_doctor));
        user.setIsOnline(true);
        user.setDate(new Date());
        UserHelper.getInstance().insert(user);
        return user;
    }

    /** The app's main screen with the given bottom tab selected, as a user's tap selects it. */
    public static MainActivity startOnTab(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottombar);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper a little longer, for answers that are on their way. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every visible text under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
