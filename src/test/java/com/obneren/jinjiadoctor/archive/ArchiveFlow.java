package com.obneren.jinjiadoctor.archive;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obneren.jinjiadoctor.TestServer;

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
 * What the archive tests do on the screens: follow the activities the app starts, find rows and
 * web pages, and make fresh accounts, patients and archives on the stand-in server.
 */
final class ArchiveFlow {

    /** Started in this test; destroyed at the end so no screen stays registered with EventBus. */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        settle();
        return controller.get();
    }

    /** The activity the app started next, started the way Android would (checked against cls). */
    <T extends Activity> T follow(Class<T> cls) {
        return start(cls, next(cls));
    }

    void finish() {
        for (ActivityController<?> c : mStarted) {
            c.pause().stop().destroy();
        }
        mStarted.clear();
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

    /** No activity was started. */
    static boolean nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
    }

    private static int sSerial;

    /** A fresh account of its own (tests do not share its state), logged in. */
    static State.User newUser() {
        State.User user = newAccount();
        TestServer.loginAs(user.mobile);
        return user;
    }

    /** A fresh account of its own, not logged in here. */
    static State.User newAccount() {
        State.User user = new State.User();
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            for (State.User u : s.users) {
                user.user_id = Math.max(user.user_id, u.user_id);
            }
            user.user_id++;
            user.mobile = String.format("136%08d", user.user_id);
            user.password = "123456";
            user.nickname = "档案" + (++sSerial);
            s.users.add(user);
        }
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

    /** The next archive_id, as the server gives it. */
    private static int nextArchiveId(State s) {
        int id = 0;
        for (State.Consult.Diagnosis d : s.consult.diagnoses) {
            id = Math.max(id, d.archive_id);
        }
        for (State.ConstitutionArchive c : s.archives.constitutionArchives) {
            id = Math.max(id, c.archive_id);
        }
        for (State.PrescriptionArchive p : s.archives.prescriptionArchives) {
            id = Math.max(id, p.archive_id);
        }
        return id + 1;
    }

    /** A self-diagnosis in the patient's archive, as selfDiagnosis/addArchive stores it. */
    static State.Consult.Diagnosis addDiagnosis(State.Consult.Patient patient, String createdTime, Integer... symptoms) {
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.Consult.Diagnosis d = new State.Consult.Diagnosis();
            d.archive_id = nextArchiveId(s);
            d.user_id = patient.user_id;
            d.patient_id = patient.patient_id;
            for (Integer id : symptoms) {
                d.symptoms.add(id);
            }
            d.created_time = createdTime;
            s.consult.diagnoses.add(d);
            return d;
        }
    }

    /** A constitution test in the patient's archive, as constitution/addArchive stores it. */
    static State.ConstitutionArchive addConstitution(State.Consult.Patient patient, String createdTime, Integer... options) {
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.ConstitutionArchive c = new State.ConstitutionArchive();
            c.archive_id = nextArchiveId(s);
            c.user_id = patient.user_id;
            c.patient_id = patient.patient_id;
            for (Integer id : options) {
                c.options.add(id);
            }
            c.created_time = createdTime;
            s.archives.constitutionArchives.add(c);
            return c;
        }
    }

    /** A doctor's prescription in the patient's archive: 人参 6 g and 甘草 3 g, 逍遥丸 2 boxes. */
    static State.PrescriptionArchive addPrescription(State.Consult.Patient patient, String orderSn, int doctorId, String createdTime) {
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.PrescriptionArchive p = new State.PrescriptionArchive();
            p.archive_id = nextArchiveId(s);
            p.user_id = patient.user_id;
            p.patient_id = patient.patient_id;
            p.order_sn = orderSn;
            p.doctor_id = doctorId;
            p.syndrome = "肝郁脾虚";
            p.pathogeny = "情志不畅";
            p.treatment = "疏肝健脾";
            p.number = 5;
            p.prescribed = "忌生冷";
            p.materials.add(dose(1, 0, "人参", "6"));
            p.materials.add(dose(5, 0, "甘草", "3"));
            p.cpmedicines.add(dose(0, 7, "逍遥丸", "2"));
            p.created_time = createdTime;
            s.archives.prescriptionArchives.add(p);
            return p;
        }
    }

    private static State.Dose dose(int materialId, int medicineId, String name, String dosage) {
        State.Dose d = new State.Dose();
        d.material_id = materialId;
        d.medicine_id = medicineId;
        d.name = name;
        d.dosage = dosage;
        return d;
    }

    /** The patient's self-diagnosis archives. */
    static List<State.Consult.Diagnosis> diagnoses(State.Consult.Patient patient) {
        List<State.Consult.Diagnosis> out = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.Consult.Diagnosis d : TestServer.SERVER.state.consult.diagnoses) {
                if (d.patient_id == patient.patient_id) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    /** The patient's constitution archives. */
    static List<State.ConstitutionArchive> constitutions(State.Consult.Patient patient) {
        List<State.ConstitutionArchive> out = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.ConstitutionArchive c : TestServer.SERVER.state.archives.constitutionArchives) {
                if (c.patient_id == patient.patient_id) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** This year's date-time in the server's format, e.g. "2026-03-02 09:00". */
    static String thisYear(String monthDayTime) {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "-" + monthDayTime;
    }

    static String lastYear(String monthDayTime) {
        return (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1) + "-" + monthDayTime;
    }

    /** The fragment of the host that is shown now (the steps are added on top of each other). */
    static Fragment shown(FragmentActivity host) {
        Fragment top = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                top = f;
            }
        }
        return top;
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

    static View find(View view, String text) {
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

    /** The WebView the screen put into this container. */
    static WebView web(View root, int containerId) {
        return findWeb(root.findViewById(containerId));
    }

    private static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The HTML the screen loaded into the WebView of this container ("" before it loads). */
    static String page(View root, int containerId) {
        WebView web = root.findViewById(containerId) == null ? null : web(root, containerId);
        if (web == null) {
            return "";
        }
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
        return load == null ? "" : load.data;
    }

    /** The dialog fragment shown under this tag, once its view exists. */
    static Fragment dialog(final FragmentManager manager, final String tag) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                Fragment f = manager.findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return manager.findFragmentByTag(tag);
    }

    /** Taps a view (a bound @OnClick's debouncer re-arms on the next main-loop turn). */
    static void click(View view) {
        ShadowToast.reset();
        view.performClick();
        settle();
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

    /** Runs the screens' clocks on until the WebView of the container has loaded a page. */
    static String waitForPage(final View root, final int containerId) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return !page(root, containerId).isEmpty();
            }
        });
        return page(root, containerId);
    }

    static List<String> texts(Activity activity) {
        return TestServer.texts(activity.getWindow().getDecorView());
    }
}
