package com.obneren.jinjiadoctor.archive;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the archive tests do on the screens and the stand-in server: find the step shown and the
 * web pages, and make fresh accounts and archives.
 */
final class ArchiveFlow {

    private static int sSerial;

    /** A fresh account of its own (tests do not share its state), logged in. */
    static State.User newUser() {
        State.User user = newAccount();
        TestServer.loginAs(user.mobile);
        return user;
    }

    /** A fresh account of its own, not logged in here. */
    static State.User newAccount() {
        return TestServer.newAccount("136%08d", "档案" + (++sSerial));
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

    /** The WebView the screen put into this container. */
    static WebView web(View root, int containerId) {
        return ScreenDriver.find(root.findViewById(containerId), WebView.class);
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

    /** Runs the screens' clocks on until the WebView of the container has loaded a page. */
    static String waitForPage(final View root, final int containerId) {
        TestServer.waitUntil(20, new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !page(root, containerId).isEmpty();
            }
        });
        return page(root, containerId);
    }
}
