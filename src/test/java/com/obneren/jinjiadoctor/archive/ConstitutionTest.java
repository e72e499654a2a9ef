/*
 * Drives the home tab's constitution test in Robolectric: each test resets the server state and
 * the stored user, taps the home entry, and steps through fragments shown one at a time in a
 * single BaseFragmentActivity, moving forward with its nav_menu_text button. Every activity is
 * started through `flow`, so tearDown can destroy them all. The first test reads both result web
 * pages, calls the page's JavaScript bridge to open a constitution's detail page, and then saves
 * the result to the default patient's archive. The second test checks that with no option chosen
 * the first fragment stays and no match request goes out.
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
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionFirstFragment;
import com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionLastFragment;
import com.obneren.jinjiadoctor.ui.main.home.constitution.RisaConstitutionActivity;

import greendao.util.UserHelper;

import java.util.Arrays;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The constitution test from the home tab: the options, the nine constitutions and the 六经,
 * a constitution's page, and the result saved into the default patient's archive.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstitutionTest {

    /**
     * Starts the host activity and the detail activity on request and remembers them, so tearDown
     * can destroy everything a test opened.
     */
    private final StartedActivities flow = new StartedActivities();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        // Clears the stored login, so a user logged in by an earlier test cannot carry over into
        // this one.
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Destroys the screens this test started, so they do not outlive it.
        flow.destroyAll();
    }

    @Test
    public void constitutionTestIsSavedToTheArchive() {
        State.User user = ArchiveFlow.newUser();
        // The final true makes this patient the user's default one, and the saved result is later
        // looked up under this patient.
        State.Consult.Patient patient = TestServer.addPatient(user, "钱森", "male", 52, true);
        BaseFragmentActivity host = openFromHome();
        View screen = host.getWindow().getDecorView();
        click(row(screen, "容易疲乏"));
        click(row(screen, "气短懒言"));
        click(row(screen, "手脚发凉"));
        // Checks that a tap toggles the row's own selected state, which is what the saved options
        // at the end depend on.
        assertTrue(ScreenDriver.find(screen, "气短懒言").isSelected());
        // On the first fragment the nav button moves forward to the result fragment, which asks
        // the server to match the ticked options.
        click(shown(host).getView().findViewById(R.id.nav_menu_text));

        Fragment last = shown(host);
        assertTrue(last instanceof ConstitutionLastFragment);
        // The nine-constitution page is in web_container1 and the 六经 page in web_container2; the
        // second is read only after waiting for the first.
        String nine = waitForPage(last.getView(), R.id.web_container1);
        assertTrue(nine, nine.contains("气虚质</a> 100%"));
        assertTrue(nine, nine.contains("阳虚质</a> 50%"));
        String six = ArchiveFlow.page(last.getView(), R.id.web_container2);
        assertTrue(six, six.contains("<li>太阴 67%</li>"));

        // a constitution's link on the page opens its detail page
        SelfdiagnosisJSBridge bridge = (SelfdiagnosisJSBridge) shadowOf(ArchiveFlow.web(last.getView(), R.id.web_container1))
                .getJavascriptInterface("jsBridge");
        // Calls the bridge directly with the JSON a constitution link passes, giving its name and
        // id, so no script on the page has to run.
        bridge.startConstitutionActivity("{\"cons_name\":\"气虚质\",\"cons_id\":\"2\"}");
        // The bridge only asks to start the detail activity; the title extra is expected to carry
        // cons_name.
        Intent open = ScreenDriver.next(RisaConstitutionActivity.class);
        assertEquals("气虚质", open.getStringExtra("title"));
        // Robolectric records a start request without launching it, so the detail activity is
        // started here from that intent.
        RisaConstitutionActivity detail = flow.start(RisaConstitutionActivity.class, open);
        String page = waitForPage(detail.getWindow().getDecorView(), R.id.web_container);
        assertTrue(page, page.contains("元气不足"));

        // On the result fragment the same nav button saves the result, and the confirmation is a
        // dialog tagged ArchiveDialog in its child fragment manager.
        click(last.getView().findViewById(R.id.nav_menu_text));
        Fragment dialog = ScreenDriver.dialog(last.getChildFragmentManager(), "ArchiveDialog");
        assertEquals("体质存入档案", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        // Exactly one record is expected, and the three ticked rows are expected to be stored as
        // options 2, 3 and 4, in that order.
        List<State.ConstitutionArchive> saved = ArchiveFlow.constitutions(patient);
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList(2, 3, 4), saved.get(0).options);
    }

    // An option must be chosen before the result
    @Test
    public void anOptionIsNeeded() {
        State.User user = ArchiveFlow.newUser();
        TestServer.addPatient(user, "李想", "female", 28, true);
        BaseFragmentActivity host = openFromHome();
        // Takes the match-request count before the tap, so the equality afterwards shows that the
        // tap sent no request.
        int matches = TestServer.SERVER.requestCount("constitution/matchConstitutions");
        click(shown(host).getView().findViewById(R.id.nav_menu_text));
        waitForToast("请选择至少一项");
        assertTrue(shown(host) instanceof ConstitutionFirstFragment);
        assertEquals(matches, TestServer.SERVER.requestCount("constitution/matchConstitutions"));
    }

    /** The home tab's 体质辨识 entry: the test once its options are shown. */
    private BaseFragmentActivity openFromHome() {
        // Opens the main screen on its first tab. The tap only records a start request, and the
        // CLASS_NAME extra tells the generic host which fragment to show. Waiting for an option's
        // text makes sure callers can click rows at once.
        MainActivity main = TestServer.startOnTab(0);
        click(main.findViewById(R.id.home_constitution));
        Intent open = ScreenDriver.next(BaseFragmentActivity.class);
        assertEquals(ConstitutionFirstFragment.TAG, open.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        BaseFragmentActivity host = flow.start(BaseFragmentActivity.class, open);
        waitForText(host, "容易疲乏");
        return host;
    }
}
