package com.obneren.jinjiadoctor.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.TestServer;

import greendao.util.UserHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat and orders tests do on the screens: follow the activities the app starts, hand
 * results back, find rows, dialogs and texts; and fresh doctors, patients and consultations on
 * the stand-in server.
 */
public final class ChatFlow {

    /** Started in this test; destroyed at the end so no screen stays registered with EventBus. */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        settle();
        return controller.get();
    }

    /** The activity the app started last, started the way Android would (checked against cls). */
    public <T extends Activity> T follow(Class<T> cls) {
        return start(cls, next(cls));
    }

    /** The intent of the activity the app started next (waits for it). */
    public static Intent next(Class<? extends Activity> cls) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The intent of the activity the app started next without naming it (the chat service's VIEW
     * intent), and the screen Android resolves it to: ConversationActivity.
     */
    public static Intent nextImplicit() {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("com.obneren.jinjiadoctor.ui.main.home.ConversationActivity", RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    /** Hands the result of {@code from} back to {@code to}, which started it with this intent. */
    public static void deliver(Activity to, Intent started, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Destroys the screens started and logs out (the user store outlives the test). */
    public void finish() {
        for (ActivityController<?> c : mStarted) {
            c.pause().stop().destroy();
        }
        mStarted.clear();
        UserHelper.getInstance().clear();
    }

    private static int sSerial;

    /** A fresh account of its own (tests do not share its state), logged in and connected to chat. */
    public static State.User newUser(boolean doctor, String balance, String payPassword) {
        State.User user = new State.User();
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            for (State.User u : s.users) {
                user.user_id = Math.max(user.user_id, u.user_id);
            }
            user.user_id++;
            user.mobile = String.format("136%08d", user.user_id);
            user.password = "123456";
            user.is_doctor = doctor ? 1 : 0;
            user.nickname = (doctor ? "医生" : "患者") + (++sSerial);
            s.users.add(user);
            if (doctor) {
                State.Doctor d = new State.Doctor();
                d.user_id = user.user_id;
                d.realname = "王医生" + sSerial;
                d.department_id = 1;
                d.title = "主治医师";
                s.doctors.add(d);
            }
            s.wallet.account(user.user_id).balance = new BigDecimal(balance);
            s.wallet.account(user.user_id).pay_password = payPassword;
        }
        login(user);
        return user;
    }

    /** Logs the account in as the login screen does: the stored user, then the chat connection. */
    public static void login(State.User user) {
        UserHelper.getInstance().setLoginOut();
        TestServer.loginAs(user.mobile);
        App.getApp().connect();
        settle();
    }

    /**
     * A paid consultation of the user's patient (a new default one) with the doctor, booked with a
     * self-diagnosis of these symptoms, as order/createConsultOrder stores it.
     */
    public static State.Consult.ConsultOrder paidConsultation(State.User user, String patientName, State.User doctor,
                                                             Integer... symptoms) {
        synchronized (TestServer.SERVER.state) {
            State.Consult c = TestServer.SERVER.state.consult;
            State.Consult.Patient p = new State.Consult.Patient();
            p.patient_id = c.nextPatientId();
            p.user_id = user.user_id;
            p.name = patientName;
            p.sex = "female";
            p.age = 36;
            p.medical_history = "慢性胃炎";
            p.is_default = 1;
            c.patients.add(p);
            State.Consult.Diagnosis d = new State.Consult.Diagnosis();
            for (State.Consult.Diagnosis other : c.diagnoses) {
                d.archive_id = Math.max(d.archive_id, other.archive_id);
            }
            d.archive_id++;
            d.user_id = user.user_id;
            d.patient_id = p.patient_id;
            for (Integer s : symptoms) {
                d.symptoms.add(s);
            }
            d.created_time = "2024-04-01 09:00";
            c.diagnoses.add(d);
            State.Consult.ConsultOrder o = new State.Consult.ConsultOrder();
            o.order_sn = "CO" + System.nanoTime();
            o.user_id = user.user_id;
            o.doctor_id = doctor.user_id;
            o.patient_id = p.patient_id;
            o.archive_id = d.archive_id;
            o.major_symptom_id = symptoms[0];
            o.habit = "熬夜";
            o.stage = "无以上情况";
            o.duration = 2;
            o.duration_unit = "月";
            o.disease = "入睡困难两个月";
            o.total_price = new BigDecimal("30.00");
            o.payment = "balance";
            o.status = "paid";
            o.created_time = "2024-04-02 10:30";
            c.orders.add(o);
            return o;
        }
    }

    /**
     * The doctor's prescription for the consultation, as consult/makePrescription stores it: 7 帖
     * of 酸枣仁 15g, 茯苓 9g, 甘草 6g and 2 boxes of 逍遥丸.
     */
    public static State.Prescription prescribe(State.Consult.ConsultOrder order) {
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            State.Prescription p = new State.Prescription();
            p.order_sn = order.order_sn;
            p.syndrome = "心脾两虚";
            p.pathogeny = "思虑过度";
            p.treatment = "养心安神";
            p.prescribed = "睡前服用";
            p.remarks = "复诊时带上舌苔照片";
            p.number = 7;
            p.materials.add(dose(s, 6, "15"));
            p.materials.add(dose(s, 13, "9"));
            p.materials.add(dose(s, 5, "6"));
            State.Boxes b = new State.Boxes();
            b.medicine_id = 7;
            b.name = "逍遥丸";
            b.num = 2;
            p.cpmedicines.add(b);
            p.created_time = "2024-04-02 11:00";
            s.pharmacy.prescriptions.add(p);
            return p;
        }
    }

    private static State.HerbDose dose(State s, int materialId, String grams) {
        State.HerbDose d = new State.HerbDose();
        d.material_id = materialId;
        d.name = s.pharmacy.herb(materialId).name;
        d.dosage = new BigDecimal(grams);
        return d;
    }

    /** The list row (a RecyclerView item, else the row in a list) that shows this text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + TestServer.texts(root));
        }
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Runs the screens' clocks on until a row shows this text, and returns that row. */
    public static View waitForRow(Activity activity, String text) {
        return waitForRow(activity.getWindow().getDecorView(), text);
    }

    public static View waitForRow(final View root, final String text) {
        try {
            TestServer.waitUntil(new TestServer.Condition() {
                @Override
                public boolean ok() {
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    return find(root, text) != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + TestServer.texts(root));
        }
        return row(root, text);
    }

    /** Taps the view showing this text, or the row (its first clickable parent) holding it. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The shown TextView (not an input) with this text. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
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
    public static DialogFragment dialog(final FragmentManager manager, final String tag) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                Fragment f = manager.findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    /** Types into the NameDialog shown under "NameDialog" and confirms. */
    public static void answerNameDialog(FragmentManager manager, String value) {
        View view = dialog(manager, "NameDialog").getView();
        ((EditText) view.findViewById(com.obneren.jinjiadoctor.R.id.name_input)).setText(value);
        click(view.findViewById(com.obneren.jinjiadoctor.R.id.submit));
    }

    /** Confirms the AlertDialog shown last. */
    public static void confirm() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Taps a view (a bound @OnClick's debouncer re-arms on the next main-loop turn); a row of a
     * ListView is tapped through its list.
     */
    public static void click(View view) {
        ShadowToast.reset();
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(final String text) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(Activity activity, String text) {
        waitForText(activity.getWindow().getDecorView(), text, true);
    }

    public static void waitForGone(Activity activity, String text) {
        waitForText(activity.getWindow().getDecorView(), text, false);
    }

    /** Runs the screens' clocks on until the text is shown (or gone). */
    public static void waitForText(final View root, final String text, final boolean shown) {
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

    /** Waits until the activity has finished. */
    public static void waitForFinish(final Activity activity) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
    }

    public static List<String> texts(Activity activity) {
        return TestServer.texts(activity.getWindow().getDecorView());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
