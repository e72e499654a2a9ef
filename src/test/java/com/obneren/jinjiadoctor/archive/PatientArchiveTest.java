/*
 * Tests the patient sheet a doctor opens from a consultation's chat. setUp writes a patient, this
 * year's self-diagnosis, a consultation order that points at it, a prescription on that order and
 * last year's constitution record into the server state before anyone logs in. Each test then logs
 * in as a doctor and starts PatientInfoActivity with the intent built by fromChat. The first test
 * follows the sheet to the archive list, opens a prescription record, switches to last year's
 * section and opens the constitution record. The second test checks that a doctor who is not on
 * the order gets the server's error and cannot go on to the archive.
 */
package com.obneren.jinjiadoctor.archive;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.main.home.consult.ArchivesPatientActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.PatientInfoActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchiveConstitutionInfoActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchiveConsultInfoActivity;

import greendao.util.UserHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.row;
import static com.obneren.jinjiadoctor.ScreenDriver.text;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.lastYear;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.thisYear;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A doctor in a consultation's chat opens the patient's sheet, and from it the patient's health
 * archive and its records.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientArchiveTest {

    /**
     * Every activity in these tests is started through this, so tearDown destroys all of them.
     */
    private final StartedActivities flow = new StartedActivities();
    /**
     * Set in setUp and read by the tests and by fromChat; its order_sn is the key the sheet and
     * the archive are opened with.
     */
    private State.Consult.ConsultOrder mOrder;

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
        // a patient of a new account in a consultation with 周仁和 (13800000002): her
        // self-diagnosis of this year booked it; a prescription this year, a constitution test
        // last year
        State.User user = ArchiveFlow.newAccount();
        State.Consult.Patient patient = TestServer.addPatient(user, "吴兰", "female", 41, true);
        // The returned diagnosis's archive_id is linked to the order below, so the sheet shows
        // this self-diagnosis's symptoms.
        State.Consult.Diagnosis diagnosis = ArchiveFlow.addDiagnosis(patient, thisYear("06-01 08:30"), 13, 15, 4, 206);
        mOrder = new State.Consult.ConsultOrder();
        // System.nanoTime gives each run its own order number.
        mOrder.order_sn = "CO" + System.nanoTime();
        mOrder.user_id = user.user_id;
        // Doctor 2 is the consultation's doctor, the one the first test logs in as; the second
        // test logs in as someone else.
        mOrder.doctor_id = 2;
        mOrder.patient_id = patient.patient_id;
        mOrder.archive_id = diagnosis.archive_id;
        mOrder.major_symptom_id = 15;
        mOrder.habit = "熬夜";
        mOrder.stage = "月经期";
        mOrder.duration = 1;
        mOrder.duration_unit = "月";
        mOrder.disease = "两胁胀痛一个月";
        mOrder.total_price = new java.math.BigDecimal("30.00");
        mOrder.payment = "balance";
        mOrder.status = "consulting";
        mOrder.created_time = thisYear("06-01 09:00");
        // The order is added under the state's lock, as every other write to the server state in
        // these helpers is.
        synchronized (TestServer.SERVER.state) {
            TestServer.SERVER.state.consult.orders.add(mOrder);
        }
        // Tied to the order by its number, so it appears in the archive as a consultation record
        // with the doctor's diagnosis.
        ArchiveFlow.addPrescription(patient, mOrder.order_sn, 2, thisYear("06-02 10:00"));
        // Dated last year, so it stays out of this year's list and shows only after the second
        // year header is tapped.
        ArchiveFlow.addConstitution(patient, lastYear("10-08 16:00"), 11, 12);
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    // the sheet, the archive of this year (no deleting here), the prescription, and last
    // year's constitution test
    @Test
    public void doctorOpensThePatientsSheetAndArchiveFromTheChat() {
        TestServer.loginAs("13800000002");
        PatientInfoActivity sheet = flow.start(PatientInfoActivity.class, fromChat());
        // Waits for the complaint, which only appears once the order's details have loaded from
        // the server.
        waitForText(sheet, "两胁胀痛一个月");
        assertEquals("吴兰", text(sheet, R.id.nav_title));
        assertEquals("吴兰", text(sheet, R.id.name));
        assertEquals("女", text(sheet, R.id.sex));
        assertEquals("41岁", text(sheet, R.id.age));
        // The first consultation time is expected exactly as the order's created_time string.
        assertEquals(mOrder.created_time, text(sheet, R.id.first_consult_time));
        assertEquals("胁痛", text(sheet, R.id.major_symptom));
        assertEquals("熬夜", text(sheet, R.id.habit));
        assertEquals("月经期", text(sheet, R.id.stage));
        assertEquals("口苦、胁痛、食欲不振、弦脉", text(sheet, R.id.symptoms));
        String radar = waitForPage(sheet.getWindow().getDecorView(), R.id.web_container);
        assertTrue(radar, radar.contains("小柴胡汤</a> 80%"));

        // The sheet's nav button opens the archive, passing the order number in the "data" extra.
        click(sheet.findViewById(R.id.nav_menu_text));
        Intent open = ScreenDriver.next(ArchivesPatientActivity.class);
        assertEquals(mOrder.order_sn, open.getStringExtra("data"));
        ArchivesPatientActivity archive = flow.start(ArchivesPatientActivity.class, open);
        waitForText(archive, "周仁和医师：肝郁脾虚");
        RecyclerView list = (RecyclerView) archive.findViewById(R.id.recycler);
        // The row texts in order: a kind label before each record, the consultation before the
        // self-diagnosis, and nothing from last year.
        assertEquals(Arrays.asList("咨询", "周仁和医师：肝郁脾虚", "自诊", "小柴胡汤、逍遥丸、四君子汤"), TestServer.texts(list));

        click(row(list, "周仁和医师：肝郁脾虚"));
        // follow starts the activity the row tap just requested, as a plain start would with
        // ScreenDriver.next.
        ArchiveConsultInfoActivity prescription = flow.follow(ArchiveConsultInfoActivity.class);
        waitForText(prescription, "肝郁脾虚");
        assertEquals("汤方(2味药)", text(prescription, R.id.recipe_count));
        assertEquals("5", text(prescription, R.id.count_em));
        assertEquals(Arrays.asList("人参", "6.0g", "甘草", "3.0g"), TestServer.texts(prescription.findViewById(R.id.medicine_recycler)));
        assertEquals(Arrays.asList("逍遥丸", "2盒"), TestServer.texts(prescription.findViewById(R.id.cpmedicine_recycler)));
        assertEquals("忌生冷", text(prescription, R.id.doctor_advice));

        // Header 1 is last year's section; tapping it loads that year's records, so the test waits
        // for the constitution row.
        click(ArchivesTest.header(list, 1));
        waitForText(archive, "气郁质");
        click(row(list, "气郁质"));
        ArchiveConstitutionInfoActivity constitution = flow.follow(ArchiveConstitutionInfoActivity.class);
        String nine = waitForPage(constitution.getWindow().getDecorView(), R.id.web_container1);
        assertTrue(nine, nine.contains("气郁质</a> 67%"));
        String six = waitForPage(constitution.getWindow().getDecorView(), R.id.web_container2);
        assertTrue(six, six.contains("<li>少阳 50%</li>"));
    }

    // Only the consultation's doctor sees the sheet: another doctor gets the server's message and
    // no way into the archive
    @Test
    public void anotherDoctorSeesNoSheet() {
        TestServer.loginAs("13800000003");
        PatientInfoActivity sheet = flow.start(PatientInfoActivity.class, fromChat());
        waitForToast("订单不存在");
        // The name still shows because fromChat passes it as the title extra, but the order's
        // details never load.
        assertTrue(ScreenDriver.texts(sheet).contains("吴兰"));
        assertTrue(!ScreenDriver.texts(sheet).contains("两胁胀痛一个月"));
        click(sheet.findViewById(R.id.nav_menu_text));
        // With no order loaded, the nav button must not open the archive.
        assertTrue(ScreenDriver.nothingStarted());
    }

    /** The intent the chat screen opens the patient's sheet with (its patient bar). */
    private Intent fromChat() {
        // Only the order number and the patient's name are passed; the sheet gets everything else
        // from the server.
        return new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class)
                .putExtra("order_sn", mOrder.order_sn)
                .putExtra("title", "吴兰");
    }
}
