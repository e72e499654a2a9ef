/*
 * Drives the home tab's self-diagnosis through three fragments shown in turn in one
 * BaseFragmentActivity: body symptoms, then tongue and pulse, then the result. The nav_menu_text
 * button of the fragment on screen moves on each time. On the result fragment the same button
 * saves the result to the default patient's archive and shows an ArchiveDialog. The first test
 * follows a full run through to the stored record. The second test checks the empty-choice toasts,
 * the limit of two pulses, and that nothing is saved once the user is logged out. Each test resets
 * the stored user first, and every started activity is destroyed afterwards.
 */
package com.obneren.jinjiadoctor.archive;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.StartedActivities;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfBodyFragment;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfResultFragment;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfTonguePulseFragment;

import greendao.util.UserHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

import static com.obneren.jinjiadoctor.ScreenDriver.click;
import static com.obneren.jinjiadoctor.ScreenDriver.row;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.shown;
import static com.obneren.jinjiadoctor.archive.ArchiveFlow.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The self-diagnosis from the home tab: body symptoms, tongue and pulse, the matched formulas,
 * saved into the default patient's archive.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDiagnosisTest {

    /**
     * Every activity started here goes through this, so tearDown can destroy all of them.
     */
    private final StartedActivities flow = new StartedActivities();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        // Clears the stored login, so each test starts with no user carried over.
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    // 头面's 头痛 opens its kinds, 全身's symptoms, a tongue coating and a pulse; the result
    // page lists what was chosen under the matched formulas and saves it to the archive
    @Test
    public void selfDiagnosisThroughBodyTonguePulseIsSavedToTheArchive() {
        State.User user = ArchiveFlow.newUser();
        State.Consult.Patient patient = TestServer.addPatient(user, "何静", "female", 36, true);
        BaseFragmentActivity host = openFromHome();
        View screen = host.getWindow().getDecorView();

        // Tapping 头痛 opens its kinds in place, so the test waits until 偏头痛 is drawn before
        // choosing it.
        click(row(screen, "头痛"));
        waitForText(host, "偏头痛");
        click(row(screen, "偏头痛"));
        // A long press asks for the symptom's description activity rather than changing the
        // selection; it is started by hand from the recorded intent.
        row(screen, "偏头痛").performLongClick();
        RisaSymptomActivity symptom = flow.start(RisaSymptomActivity.class, ScreenDriver.next(RisaSymptomActivity.class));
        assertTrue(ScreenDriver.page(symptom).contains("疼痛偏于头部一侧"));
        // Switching to the 全身 part keeps 偏头痛 chosen; the result later lists all three body
        // symptoms.
        click(row(screen, "全身"));
        waitForText(host, "恶寒");
        click(row(screen, "发热"));
        click(row(screen, "恶寒"));
        click(shown(host).getView().findViewById(R.id.nav_menu_text));

        Fragment second = shown(host);
        assertTrue(second instanceof SelfTonguePulseFragment);
        waitForText(second.getView(), "白苔", true);
        click(row(second.getView(), "白苔"));
        click(row(second.getView(), "浮脉"));
        click(second.getView().findViewById(R.id.nav_menu_text));

        Fragment result = shown(host);
        assertTrue(result instanceof SelfResultFragment);
        // The matched formulas appear on a web page; the page is waited for, then its HTML is
        // checked.
        String radar = waitForPage(result.getView(), R.id.web_container);
        assertTrue(radar, radar.contains("桂枝汤</a> 67%"));
        assertTrue(radar, radar.contains("麻黄汤</a> 67%"));
        // Compared as sets, so the order of the body symptoms on the result page is not checked.
        assertEquals(new HashSet<>(Arrays.asList("偏头痛", "发热", "恶寒")), new HashSet<>(texts(result, R.id.recycler)));
        assertEquals(Arrays.asList("白苔"), texts(result, R.id.recycler1));
        assertEquals(Arrays.asList("浮脉"), texts(result, R.id.recycler2));

        click(result.getView().findViewById(R.id.nav_menu_text));
        Fragment dialog = ScreenDriver.dialog(result.getChildFragmentManager(), "ArchiveDialog");
        assertEquals("自诊存入档案", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        List<State.Consult.Diagnosis> saved = ArchiveFlow.diagnoses(patient);
        assertEquals(1, saved.size());
        // Five numbers stored for five choices (three body symptoms, one coating, one pulse),
        // compared without order.
        assertEquals(new HashSet<>(Arrays.asList(10, 17, 18, 104, 201)), new HashSet<>(saved.get(0).symptoms));
    }

    // Something must be chosen at each step, at most two pulses, and once the user is logged out
    // the result is not saved
    @Test
    public void choicesAreNeededAndALoggedOutResultIsNotSaved() {
        State.User user = ArchiveFlow.newUser();
        State.Consult.Patient patient = TestServer.addPatient(user, "孙立", "male", 45, true);
        BaseFragmentActivity host = openFromHome();
        View screen = host.getWindow().getDecorView();

        // Going forward with nothing chosen shows a toast and keeps the body fragment.
        click(shown(host).getView().findViewById(R.id.nav_menu_text));
        waitForToast("请至少选择一项症状");
        assertTrue(shown(host) instanceof SelfBodyFragment);
        click(row(screen, "全身"));
        waitForText(host, "乏力");
        click(row(screen, "乏力"));
        click(shown(host).getView().findViewById(R.id.nav_menu_text));

        Fragment second = shown(host);
        waitForText(second.getView(), "浮脉", true);
        click(second.getView().findViewById(R.id.nav_menu_text));
        // The tongue and pulse step refuses an empty choice with the same toast text.
        waitForToast("请至少选择一项症状");
        click(row(second.getView(), "浮脉"));
        click(row(second.getView(), "迟脉"));
        // A third pulse is refused with a toast. The first two stay selected and the third does
        // not.
        click(row(second.getView(), "滑脉"));
        waitForToast("最多选择两个");
        assertTrue(row(second.getView(), "迟脉").isSelected());
        assertTrue(!row(second.getView(), "滑脉").isSelected());
        click(second.getView().findViewById(R.id.nav_menu_text));

        Fragment result = shown(host);
        waitForPage(result.getView(), R.id.web_container);
        // The pulses are listed in the order they were chosen.
        assertEquals(Arrays.asList("浮脉", "迟脉"), texts(result, R.id.recycler2));
        // the session ends (as 注销 in the settings does) before the result is saved
        UserHelper.getInstance().setLoginOut();
        // Takes the save-request count before the tap, and settle lets anything pending finish, so
        // an equal count afterwards means no save request was sent.
        int saves = TestServer.SERVER.requestCount("selfDiagnosis/addArchive");
        click(result.getView().findViewById(R.id.nav_menu_text));
        TestServer.settle();
        assertEquals(saves, TestServer.SERVER.requestCount("selfDiagnosis/addArchive"));
        // With nothing saved, no confirmation dialog should be added.
        assertNull(result.getChildFragmentManager().findFragmentByTag("ArchiveDialog"));
        assertTrue(ArchiveFlow.diagnoses(patient).isEmpty());
    }

    /** The home tab's 自我诊断 entry: the self-diagnosis once the first part's symptoms are shown. */
    private BaseFragmentActivity openFromHome() {
        // Opens the main screen on its first tab and taps the self-diagnosis entry, which only
        // records a start request. The CLASS_NAME extra picks the body fragment, and waiting for a
        // first-part symptom makes sure rows can be clicked.
        MainActivity main = TestServer.startOnTab(0);
        click(main.findViewById(R.id.home_self_diagnosis));
        Intent open = ScreenDriver.next(BaseFragmentActivity.class);
        assertEquals(SelfBodyFragment.TAG, open.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        BaseFragmentActivity host = flow.start(BaseFragmentActivity.class, open);
        waitForText(host, "头晕");
        return host;
    }

    /**
     * Row texts of one of the result fragment's lists, found by id in the fragment's view.
     */
    private static List<String> texts(Fragment fragment, int recyclerId) {
        return TestServer.texts(fragment.getView().findViewById(recyclerId));
    }
}
