package com.obneren.jinjiadoctor.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;

import greendao.util.UserHelper;

import java.math.BigDecimal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat and orders tests do beyond the shared screen helpers: doctors and patients logged
 * in to the chat service, consultations and prescriptions on the stand-in server, the chat
 * service's VIEW intent, results handed back, and rows of lists (RecyclerView or ListView) whose
 * text a search box may also show.
 */
public final class ChatFlow extends StartedActivities {

    /** As StartedActivities.start, then what is due on the main looper runs. */
    @Override
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = super.start(cls, intent);
        ScreenDriver.idle();
        return activity;
    }

    /** Destroys the screens started and logs out (the user store outlives the test). */
    public void finish() {
        destroyAll();
        UserHelper.getInstance().clear();
    }

    /** A fresh account of its own (tests do not share its state), logged in and connected to chat. */
    public static State.User newUser(boolean doctor, String balance, String payPassword) {
        State.User user = TestServer.newAccount("136%08d", doctor ? "医生%d" : "患者%d");
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            user.is_doctor = doctor ? 1 : 0;
            if (doctor) {
                State.Doctor d = new State.Doctor();
                d.user_id = user.user_id;
                d.realname = "王医生" + user.user_id;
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
        ScreenDriver.idle();
    }

    /**
     * A paid consultation of the user's patient (a new default one) with the doctor, booked with a
     * self-diagnosis of these symptoms, as order/createConsultOrder stores it.
     */
    public static State.Consult.ConsultOrder paidConsultation(State.User user, String patientName, State.User doctor,
                                                             Integer... symptoms) {
        State.Consult.Patient p = TestServer.addPatient(user, patientName, "female", 36, true);
        synchronized (TestServer.SERVER.state) {
            State.Consult c = TestServer.SERVER.state.consult;
            p.medical_history = "慢性胃炎";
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

    /**
     * The intent of the activity the app started next without naming it (the chat service's VIEW
     * intent), checked to resolve to ConversationActivity as Android would.
     */
    public static Intent nextImplicit() {
        Intent next = ScreenDriver.next();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("com.obneren.jinjiadoctor.ui.main.home.ConversationActivity", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    /** Hands the result of {@code from} back to {@code to}, which started it with this intent. */
    public static void deliver(Activity to, Intent started, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ScreenDriver.idle();
    }

    /** Confirms the AlertDialog shown last. */
    public static void confirm() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        ScreenDriver.click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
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

    /** Runs the screens' clocks on until a row shows this text (not in a search box), and returns that row. */
    public static View waitForRow(Activity activity, String text) {
        return waitForRow(ScreenDriver.root(activity), text);
    }

    public static View waitForRow(final View root, final String text) {
        try {
            TestServer.waitUntil(20, new TestServer.Condition() {
                @Override
                public boolean ok() {
                    return shown(root, text) != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + TestServer.texts(root));
        }
        View view = shown(root, text);
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a row of a list: a ListView's row through its list, any other as a view. */
    public static void clickRow(View row) {
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            ScreenDriver.idle();
        } else {
            ScreenDriver.click(row);
        }
    }

    /** The shown TextView, not an input, with this text (null: none). */
    private static View shown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
