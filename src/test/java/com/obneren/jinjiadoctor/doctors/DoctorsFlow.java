package com.obneren.jinjiadoctor.doctors;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.arron.passwordview.PasswordView;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.home.DoctorInfoActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the doctors tests do on the screens: follow the activities the app starts, find list rows
 * and dialogs, type a pay password, and make fresh accounts and patients on the stand-in server.
 */
final class DoctorsFlow {

    /** Started in this test; destroyed at the end so no screen stays registered with EventBus. */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        settle();
        return controller.get();
    }

    /** The activity the app started last, started the way Android would (checked against cls). */
    <T extends Activity> T follow(Class<T> cls) {
        return start(cls, next(cls));
    }

    /** The intent of the activity the app started next (waits for it). */
    static Intent next(Class<? extends Activity> cls) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    void finish() {
        for (ActivityController<?> c : mStarted) {
            c.pause().stop().destroy();
        }
        mStarted.clear();
    }

    /** The home tab; its recommended doctors once the home answer has arrived. */
    static MainActivity homeTab() {
        final MainActivity main = TestServer.startOnTab(0);
        waitForText(main, "周仁和");
        return main;
    }

    /** A recommended doctor tapped on the home tab: the profile once it is shown. */
    DoctorInfoActivity openDoctorFromHome(String name) {
        MainActivity main = homeTab();
        row(main.getWindow().getDecorView(), name).performClick();
        DoctorInfoActivity info = follow(DoctorInfoActivity.class);
        waitForText(info, "患者评价");
        return info;
    }

    private static int sSerial;

    /** A fresh account of its own (tests do not share its state), logged in. */
    static State.User newUser(String balance, String payPassword) {
        State.User user = new State.User();
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            for (State.User u : s.users) {
                user.user_id = Math.max(user.user_id, u.user_id);
            }
            user.user_id++;
            user.mobile = String.format("137%08d", user.user_id);
            user.password = "123456";
            user.nickname = "患者" + (++sSerial);
            s.users.add(user);
            s.wallet.account(user.user_id).balance = new BigDecimal(balance);
            s.wallet.account(user.user_id).pay_password = payPassword;
        }
        TestServer.loginAs(user.mobile);
        return user;
    }

    /** A patient of the user's as addPatient stores it. */
    static State.Consult.Patient addPatient(State.User user, String name, String sex, int age, boolean isDefault) {
        synchronized (TestServer.SERVER.state) {
            State.Consult c = TestServer.SERVER.state.consult;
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

    /** The patient's self-diagnosis with these symptoms, as the self-diagnosis saves it. */
    static void addDiagnosis(State.Consult.Patient patient, Integer... symptoms) {
        synchronized (TestServer.SERVER.state) {
            State.Consult c = TestServer.SERVER.state.consult;
            State.Consult.Diagnosis d = new State.Consult.Diagnosis();
            for (State.Consult.Diagnosis other : c.diagnoses) {
                d.archive_id = Math.max(d.archive_id, other.archive_id);
            }
            d.archive_id++;
            d.user_id = patient.user_id;
            d.patient_id = patient.patient_id;
            for (Integer s : symptoms) {
                d.symptoms.add(s);
            }
            d.created_time = "2024-04-01 10:00";
            c.diagnoses.add(d);
        }
    }

    /** The user's consultation orders. */
    static List<State.Consult.ConsultOrder> orders(State.User user) {
        List<State.Consult.ConsultOrder> out = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.Consult.ConsultOrder o : TestServer.SERVER.state.consult.orders) {
                if (o.user_id == user.user_id) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The list row (a RecyclerView item) that shows this text. */
    static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + TestServer.texts(root));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog fragment shown under this tag, once its view exists. */
    static DialogFragment dialog(final FragmentManager manager, final String tag) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                Fragment f = manager.findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    /** Types digits into a pay password field, as the number keyboard does. */
    static void type(View passwordView, String digits) {
        ((PasswordView) passwordView).onCreateInputConnection(new EditorInfo()).commitText(digits, 1);
        settle();
    }

    /** Taps a view (a bound @OnClick's debouncer re-arms on the next main-loop turn). */
    static void click(View view) {
        ShadowToast.reset();
        view.performClick();
        settle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(final String text) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitForText(Activity activity, String text) {
        waitForText(activity.getWindow().getDecorView(), text, true);
    }

    static void waitForGone(Activity activity, String text) {
        waitForText(activity.getWindow().getDecorView(), text, false);
    }

    /** Runs the screens' clocks on until the text is shown (or gone). */
    static void waitForText(final View root, final String text, final boolean shown) {
        try {
            TestServer.waitUntil(new TestServer.Condition() {
                @Override
                public boolean ok() {
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    return TestServer.texts(root).contains(text) == shown;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" " + (shown ? "not shown in " : "still in ") + TestServer.texts(root));
        }
    }

    /** The texts of the views with this id laid out under root, top to bottom. */
    static List<String> textsOf(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }

    static List<String> texts(Activity activity) {
        return TestServer.texts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
