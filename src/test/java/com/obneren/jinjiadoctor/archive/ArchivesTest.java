package com.obneren.jinjiadoctor.archive;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchiveSelfDiagnosisInfoActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchivesActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchivesFragment;

import greendao.util.UserHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.row;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForGone;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.lastYear;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.thisYear;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The health archives of the user tab: the user's patients, one patient's records by year, a
 * record opened, a record deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

    /**
     * Activities started through this are destroyed in tearDown, so no screen from one test stays
     * alive into the next.
     */
    private final StartedActivities flow = new StartedActivities();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    // this year's records of a patient, newest first, with last year's behind its year;
    // a self-diagnosis opened; a constitution test deleted
    @Test
    public void archivesListAPatientsRecordsOpenOneAndDeleteOne() {
        // Of the two patients only the default one has records: three this year and one last year.
        State.User user = ArchiveFlow.newUser();
        State.Consult.Patient patient = TestServer.addPatient(user, "赵敏", "female", 33, true);
        TestServer.addPatient(user, "钱多多", "male", 8, false);
        ArchiveFlow.addDiagnosis(patient, thisYear("03-02 09:00"), 17, 18, 201);
        State.ConstitutionArchive test = ArchiveFlow.addConstitution(patient, thisYear("04-10 10:00"), 2, 3, 4);
        ArchiveFlow.addPrescription(patient, "CO20990101000000000001", 2, thisYear("05-01 08:00"));
        ArchiveFlow.addConstitution(patient, lastYear("11-20 15:00"), 11, 12);

        ArchivesFragment records = openPatient("赵敏");
        waitForText(records, "桂枝汤、麻黄汤、白虎汤");
        View list = records.findViewById(R.id.recycler);
        assertEquals("赵敏", ((TextView) records.findViewById(R.id.nav_title)).getText().toString());
        List<String> rows = TestServer.texts(list);
        // Nine texts are three for each of this year's records, newest first: the prescription,
        // the constitution test, then the self-diagnosis; last year's record is not listed yet.
        assertEquals(rows.toString(), 9, rows.size());
        assertEquals("咨询", rows.get(0));
        assertEquals("周仁和医师：肝郁脾虚", rows.get(1));
        assertEquals("体质", rows.get(3));
        assertEquals("气虚质、阳虚质", rows.get(4));
        assertEquals("自诊", rows.get(6));
        assertEquals("桂枝汤、麻黄汤、白虎汤", rows.get(7));

        // last year's records load when its year is opened
        click(header((RecyclerView) list, 1));
        waitForText(records, "气郁质");

        click(row(list, "桂枝汤、麻黄汤、白虎汤"));
        // The app's next intent must be for the info screen and carry the patient's name; starting
        // it through flow means it is destroyed at the end.
        Intent open = ScreenDriver.next(ArchiveSelfDiagnosisInfoActivity.class);
        assertEquals("赵敏", open.getStringExtra("name"));
        ArchiveSelfDiagnosisInfoActivity info = flow.start(ArchiveSelfDiagnosisInfoActivity.class, open);
        waitForText(info, "恶寒");
        List<String> shown = TestServer.texts(info.findViewById(R.id.recycler));
        assertEquals("[症状, 发热, 恶寒, 脉象, 浮脉]", shown.toString());
        click(row(info.findViewById(R.id.recycler), "恶寒"));
        // Tapping a symptom opens its detail page, which is checked for its description text.
        RisaSymptomActivity symptom = flow.start(RisaSymptomActivity.class, ScreenDriver.next(RisaSymptomActivity.class));
        assertTrue(ScreenDriver.page(symptom).contains("自觉怕冷"));
        // The radar page reaches the container's WebView after a delay, so the clock moves on 20
        // ms a turn until the WebView has HTML.
        String radar = waitForPage(info.getWindow().getDecorView(), R.id.web_container);
        assertTrue(radar, radar.contains("桂枝汤</a> 50%"));

        // The delete button of the constitution row asks first. Confirming removes the row and
        // keeps the prescription, and the server keeps only last year's constitution test.
        click(row(list, "气虚质、阳虚质").findViewById(R.id.det));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除该条档案吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForGone(records, "气虚质、阳虚质");
        assertTrue(ScreenDriver.texts(records).contains("周仁和医师：肝郁脾虚"));
        List<State.ConstitutionArchive> left = ArchiveFlow.constitutions(patient);
        assertEquals(1, left.size());
        assertTrue(left.get(0).archive_id != test.archive_id);
    }

    // A patient without records this year shows 暂无内容; a record gone already (deleted on another
    // phone) is not deleted again: the server's message shows and the row stays
    @Test
    public void emptyYearAndARecordAlreadyGone() {
        State.User user = ArchiveFlow.newUser();
        State.Consult.Patient patient = TestServer.addPatient(user, "孙倩", "female", 29, true);
        TestServer.addPatient(user, "孙小宝", "male", 3, false);
        State.Consult.Patient elder = TestServer.addPatient(user, "孙大山", "male", 61, false);
        State.Consult.Diagnosis diagnosis = ArchiveFlow.addDiagnosis(patient, thisYear("02-14 20:00"), 4, 20);
        ArchiveFlow.addConstitution(elder, lastYear("11-20 15:00"), 11, 12);

        // A patient with no records shows the empty text.
        ArchivesFragment empty = openPatient("孙小宝");
        waitForText(empty, "暂无内容");

        // with records of last year only, that year is listed and opens
        final ArchivesFragment earlier = openPatient("孙大山");
        // header reads the list's adapter, so the test first waits until the list exists and has
        // one.
        TestServer.waitUntil(20, new TestServer.Condition() {
            @Override
            public boolean ok() {
                RecyclerView years = (RecyclerView) earlier.findViewById(R.id.recycler);
                return years != null && years.getAdapter() != null;
            }
        });
        // Group 1 holds last year's record even though this year's group is empty.
        click(header((RecyclerView) earlier.findViewById(R.id.recycler), 1));
        waitForText(earlier, "气郁质");

        ArchivesFragment records = openPatient("孙倩");
        waitForText(records, "四君子汤、小柴胡汤、逍遥丸");
        View list = records.findViewById(R.id.recycler);
        // The record is removed on the server under the state's lock, as the other writers to the
        // state do, so the next delete finds nothing; the app must then show the server's message
        // and keep the row.
        synchronized (TestServer.SERVER.state) {
            TestServer.SERVER.state.consult.diagnoses.remove(diagnosis);
        }
        click(row(list, "四君子汤、小柴胡汤、逍遥丸").findViewById(R.id.det));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("档案不存在");
        assertTrue(ScreenDriver.texts(records).contains("四君子汤、小柴胡汤、逍遥丸"));
    }

    /** 健康档案 of the user tab, then a patient's records once they are shown. */
    private ArchivesFragment openPatient(String name) {
        // Tab 3 is the user tab, whose fragment is tagged 我的.
        MainActivity main = TestServer.startOnTab(3);
        Fragment userTab = main.getSupportFragmentManager().findFragmentByTag("我的");
        click(userTab.getView().findViewById(R.id.user_archives));
        // The patient list follows the tap; a patient's row then opens the records screen, with
        // the patient's name in its intent.
        ArchivesActivity patients = flow.follow(ArchivesActivity.class);
        waitForText(patients, name);
        click(row(patients.findViewById(R.id.recycler), name));
        Intent open = ScreenDriver.next(ArchivesFragment.class);
        assertEquals(name, open.getStringExtra("name"));
        return flow.start(ArchivesFragment.class, open);
    }

    /** The row of a year's header (the year itself is drawn beside it), scrolled to. */
    static View header(RecyclerView list, int groupPosition) {
        // A header row is a child of the list only once it is laid out. The first loop scrolls to
        // the group's header position, the clock moves on 50 ms so the scroll takes effect, and
        // the second loop searches the attached children.
        GroupedRecyclerViewAdapter adapter = (GroupedRecyclerViewAdapter) list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.judgeType(position) == GroupedRecyclerViewAdapter.TYPE_HEADER
                    && adapter.getGroupPositionForPosition(position) == groupPosition) {
                list.scrollToPosition(position);
            }
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (adapter.judgeType(position) == GroupedRecyclerViewAdapter.TYPE_HEADER
                    && adapter.getGroupPositionForPosition(position) == groupPosition) {
                return child;
            }
        }
        // Reached when the group has no header, or its header was not laid out.
        throw new AssertionError("no header of group " + groupPosition);
    }
}
