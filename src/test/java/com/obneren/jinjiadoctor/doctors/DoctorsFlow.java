package com.obneren.jinjiadoctor.doctors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.home.DoctorInfoActivity;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.root;
import static com.obneren.jinjiadoctor.ScreenDriver.row;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;

/**
 * What the doctors tests do on the screens: open doctors from the home tab, read the texts of
 * list rows, and make fresh accounts, self-diagnoses and orders on the stand-in server.
 */
final class DoctorsFlow extends StartedActivities {

    /** The home tab; its recommended doctors once the home answer has arrived. */
    static MainActivity homeTab() {
        final MainActivity main = TestServer.startOnTab(0);
        waitForText(main, "周仁和");
        return main;
    }

    /** A recommended doctor tapped on the home tab: the profile once it is shown. */
    DoctorInfoActivity openDoctorFromHome(String name) {
        MainActivity main = homeTab();
        row(root(main), name).performClick();
        DoctorInfoActivity info = follow(DoctorInfoActivity.class);
        waitForText(info, "患者评价");
        return info;
    }

    private static int sSerial;

    /** A fresh account of its own (tests do not share its state), logged in. */
    static State.User newUser(String balance, String payPassword) {
        return TestServer.newUser("137%08d", "患者" + (++sSerial), balance, payPassword);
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
}
