/*
 * Robolectric tests that drive the doctor screens against TestServer's in-memory State. Each test
 * reaches a screen through DoctorsFlow's helpers or an explicit Intent, taps views through
 * ScreenDriver, and waits for the texts or toasts that a server answer brings. It then checks both
 * the screen and TestServer.SERVER.state. Every read or write of that state is done inside a block
 * synchronized on the state object, as DoctorsFlow does. The private helpers at the end read
 * evaluations and favors, or insert orders straight into the state, so a test can set up a case
 * without going through screens.
 */
package com.obneren.jinjiadoctor.doctors;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.ui.main.home.DoctorInfoActivity;
import com.obneren.jinjiadoctor.ui.main.home.DoctorListActivity;
import com.obneren.jinjiadoctor.ui.main.home.DoctorSearchActivity;
import com.obneren.jinjiadoctor.ui.main.home.HomeSearchActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.DoctorEvaluationListActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.EvaluationDoctorActivity;
import com.obneren.jinjiadoctor.ui.user.CollectDoctorFragment;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;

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
import static com.obneren.jinjiadoctor.ScreenDriver.texts;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForGone;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForText;
import static com.obneren.jinjiadoctor.ScreenDriver.waitForToast;
import static com.obneren.jinjiadoctor.doctors.DoctorsFlow.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding doctors from the home tab: the doctor list and its filters, the two searches, a
 * doctor's profile, following (and the followed list of the user tab), evaluations, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

    /**
     * One DoctorsFlow per test instance: follow and start are called on it, and tearDown calls
     * destroyAll on this same object.
     */
    private final DoctorsFlow flow = new DoctorsFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        // Clearing UserHelper leaves no logged-in user from an earlier test;
        // followWhileLoggedOutOpensLogin relies on this to reach the log-in path, and other tests
        // log in only through newUser.
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so activities reached through follow or
        // start do not carry into the next test.
        flow.destroyAll();
    }

    // find a doctor
    @Test
    public void doctorListFiltersByDepartmentThenPrice() {
        // homeTab returns only once 周仁和 is shown, so the find-doctor click happens after the home
        // answer has filled the tab.
        MainActivity main = DoctorsFlow.homeTab();
        click(main, R.id.home_find_doctor);
        // follow picks up the DoctorListActivity the click launched; the rows come from a server
        // answer, hence the wait for 陈若兰 before reading names.
        DoctorListActivity list = flow.follow(DoctorListActivity.class);
        waitForText(list, "陈若兰");
        // Only the first two name rows are compared, in order; any further rows are not checked,
        // and textsOf skips rows that are not shown.
        assertEquals(Arrays.asList("周仁和", "陈若兰"), textsOf(list.findViewById(R.id.recycler), R.id.doctor_name).subList(0, 2));

        // The department rows also load after tab_c is tapped, so the test waits for 中医妇科 before
        // picking its row and submitting.
        click(list, R.id.tab_c);
        waitForText(list, "中医妇科");
        click(row(list.findViewById(R.id.department_recycler), "中医妇科"));
        click(list, R.id.submit);
        // Waiting for 周仁和 to vanish first shows the filtered answer has replaced the list; waiting
        // for 陈若兰 alone would pass on the old list too.
        waitForGone(list, "周仁和");
        waitForText(list, "陈若兰");
        assertEquals(Arrays.asList("陈若兰"), textsOf(list.findViewById(R.id.recycler), R.id.doctor_name));

        // the department stays chosen; under 10 yuan it has nobody
        click(list, R.id.tab_c);
        // The department is not picked again here, so this submit combines the earlier 中医妇科 choice
        // with the <10元 price row.
        click(row(list.findViewById(R.id.price_recycler), "<10元"));
        click(list, R.id.submit);
        final SimpleStateLayout child = (SimpleStateLayout) list.findViewById(R.id.child_container);
        // An empty result leaves no text to wait for, so the test polls child_container until
        // isRight(2) holds.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return child.isRight(2);
            }
        });
    }

    // the doctor list's search, then the profile
    @Test
    public void searchDoctorByNameAndOpenProfile() {
        // The doctor list's own search, reached from its nav_menu_icon, not the home search.
        click(DoctorsFlow.homeTab(), R.id.home_find_doctor);
        DoctorListActivity list = flow.follow(DoctorListActivity.class);
        click(list, R.id.nav_menu_icon);
        DoctorSearchActivity search = flow.follow(DoctorSearchActivity.class);
        ((EditText) search.findViewById(R.id.keyword_input)).setText("陈若兰");
        // nav_menu_text submits the keyword typed just above; the wait is for 陈若兰's specialty
        // line, and 周仁和 must then be absent from the whole screen.
        click(search, R.id.nav_menu_text);
        waitForText(search, "擅长:月经不调、产后调理");
        assertFalse(texts(search).contains("周仁和"));

        click(row(search.findViewById(R.id.recycler), "擅长:月经不调、产后调理"));
        // ScreenDriver.next hands back the launched Intent instead of a running screen, so the
        // extras can be checked before flow.start opens the profile with that same Intent.
        Intent open = ScreenDriver.next(DoctorInfoActivity.class);
        assertEquals("3", open.getStringExtra("doctor_id"));
        assertEquals("中医妇科", open.getStringExtra("departments"));
        DoctorInfoActivity info = flow.start(DoctorInfoActivity.class, open);
        waitForText(info, "患者评价");
        assertEquals("陈若兰", text(info, R.id.nav_title));
        assertEquals("50.00/次", text(info, R.id.consult_price));
        assertEquals("副主任医师", text(info, R.id.job));
        // The count label is built from the server's own evaluation list for doctor 3, e.g. 12
        // stored evaluations give "12条".
        assertEquals(evaluations(3).size() + "条", text(info, R.id.consult_score_count));
    }

    // the home search finds doctors and symptoms; a found symptom opens its own page
    @Test
    public void homeSearchListsDoctorsAndSymptomsAndOpensADoctor() {
        MainActivity main = DoctorsFlow.homeTab();
        click(main, R.id.home_search);
        HomeSearchActivity search = flow.follow(HomeSearchActivity.class);
        // Taken before the empty search so the next assertion can show the blank keyword is
        // refused with a toast and no home/homeSearch request at all.
        int searches = TestServer.SERVER.requestCount("home/homeSearch");
        click(search, R.id.nav_menu_text);
        waitForToast("搜索内容为空");
        assertEquals(searches, TestServer.SERVER.requestCount("home/homeSearch"));

        ((EditText) search.findViewById(R.id.keyword_input)).setText("失眠");
        click(search, R.id.nav_menu_text);
        waitForText(search, "擅长:脾胃病、失眠");
        View results = search.findViewById(R.id.recycler);
        // 陈若兰's specialty (月经不调、产后调理) does not match 失眠, so her name must not be among the
        // results.
        assertFalse(TestServer.texts(results).contains("陈若兰"));
        click(row(results, "失眠"));
        // The symptom row's Intent is started directly; its page must hold the symptom's
        // description text.
        RisaSymptomActivity symptom = flow.start(RisaSymptomActivity.class, ScreenDriver.next(RisaSymptomActivity.class));
        assertTrue(ScreenDriver.page(symptom).contains("经常不能获得正常睡眠"));

        // results still belongs to the search screen, which stays open after the symptom page was
        // started, so a second row can be tapped there.
        click(row(results, "擅长:脾胃病、失眠"));
        Intent open = ScreenDriver.next(DoctorInfoActivity.class);
        assertEquals("2", open.getStringExtra("doctor_id"));
        assertEquals("中医内科", open.getStringExtra("departments"));
        DoctorInfoActivity info = flow.start(DoctorInfoActivity.class, open);
        waitForText(info, "患者评价");
        assertEquals("周仁和", text(info, R.id.nav_title));
    }

    // follow on the profile, the followed list of the user tab, unfollow there
    @Test
    public void followDoctorShowsInUserTabAndUnfollowRemovesIt() {
        // A logged-in account with a zero balance and no pay password; its user_id is later used
        // to look up the follow on the server.
        State.User user = DoctorsFlow.newUser("0.00", null);
        DoctorInfoActivity info = flow.openDoctorFromHome("周仁和");
        final TextView concern = (TextView) info.findViewById(R.id.concern);
        assertEquals("关注", concern.getText().toString());
        // After the tap, the label changes to 已关注, the view becomes selected, and the server holds
        // a favor for this user and doctor 2 (周仁和).
        click(concern);
        waitForText(info, "已关注");
        assertTrue(concern.isSelected());
        assertNotNull(favor(user, 2));

        // Tab 3 hosts the user fragment, looked up by its tag "我的".
        MainActivity main = TestServer.startOnTab(3);
        Fragment userTab = main.getSupportFragmentManager().findFragmentByTag("我的");
        click(userTab.getView().findViewById(R.id.user_collect_doctor));
        // The followed list opens as a BaseFragmentActivity whose CLASS_NAME extra names
        // CollectDoctorFragment.
        Intent open = ScreenDriver.next(BaseFragmentActivity.class);
        assertEquals(CollectDoctorFragment.TAG, open.getStringExtra(BaseFragmentActivity.CLASS_NAME));
        BaseFragmentActivity host = flow.start(BaseFragmentActivity.class, open);
        waitForText(host, "周仁和");

        // The host adds the fragment under its class name; the confirm dialog lives in that
        // fragment's child fragment manager under "RemindDialog".
        Fragment followed = host.getSupportFragmentManager().findFragmentByTag(CollectDoctorFragment.class.getName());
        ScreenDriver.longPress(row(host.getWindow().getDecorView(), "周仁和"));
        // A long press on the row must start no screen; it only raises the confirm dialog, whose
        // submit performs the unfollow.
        assertTrue(ScreenDriver.nothingStarted());
        click(ScreenDriver.dialog(followed.getChildFragmentManager(), "RemindDialog").getView().findViewById(R.id.submit));
        waitForGone(host, "周仁和");
        // After the row disappears, the server no longer holds a favor for this user and doctor 2.
        assertNull(favor(user, 2));
    }

    // following needs a user; the server's 403 leads to the log-in screen
    @Test
    public void followWhileLoggedOutOpensLogin() {
        // No newUser call here, so setUp's cleared login means the follow request is made without
        // a user.
        DoctorInfoActivity info = flow.openDoctorFromHome("陈若兰");
        click(info, R.id.concern);
        // next fails unless a LoginActivity was launched; the profile's follow button must stay
        // unchanged and unselected.
        ScreenDriver.next(LoginActivity.class);
        assertEquals("关注", text(info, R.id.concern));
        assertFalse(info.findViewById(R.id.concern).isSelected());
    }

    // evaluations, the latest on the profile and all of them on their own screen
    @Test
    public void readEvaluationsFromProfile() {
        // Newest first, as the profile and the list screen show them.
        List<State.Consult.Evaluation> all = evaluations(3);
        DoctorInfoActivity info = flow.openDoctorFromHome("陈若兰");
        assertEquals(all.size() + "条", text(info, R.id.consult_score_count));
        // The profile lists exactly the three newest contents, so doctor 3 must have at least
        // three evaluations on the server.
        assertEquals(contents(all.subList(0, 3)), textsOf(info.findViewById(R.id.evaluationRecycler), R.id.user_evaluation));

        // Tapping the score title opens the full list for doctor 3 by doctor_id.
        click(info, R.id.consult_score_title);
        Intent open = ScreenDriver.next(DoctorEvaluationListActivity.class);
        assertEquals("3", open.getStringExtra("doctor_id"));
        DoctorEvaluationListActivity list = flow.start(DoctorEvaluationListActivity.class, open);
        waitForText(list, all.get(0).content);
        assertEquals("陈若兰的评价", text(list, R.id.nav_title));
        List<String> shown = textsOf(list.findViewById(R.id.recycler), R.id.user_evaluation);
        // More than three shown proves the list screen goes beyond the profile's three; the shown
        // rows must equal the same-length newest-first prefix of the server list.
        assertTrue(shown.size() > 3);
        assertEquals(contents(all).subList(0, shown.size()), shown);
    }

    // rate the doctor of a finished consultation (the screen is started with its order_sn)
    @Test
    public void rateDoctorOfFinishedConsultation() {
        State.User user = DoctorsFlow.newUser("0.00", null);
        State.Consult.Patient patient = TestServer.addPatient(user, "钱多多", "male", 45, true);
        // A finished consultation with doctor 4 is inserted straight into the server state; the
        // rating screen needs only its order_sn.
        String finished = order(user, patient, 4, "finished");
        EvaluationDoctorActivity rate = flow.start(EvaluationDoctorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EvaluationDoctorActivity.class).putExtra("order_sn", finished));
        click(rate, R.id.nav_menu_text);
        // Submitting with no stars is refused first, then an empty text is refused, each with its
        // own toast.
        waitForToast("请打上您的满意度");
        // Child 3 of the star bar is its fourth star, so getStarCount must be 4.
        click(((ViewGroup) rate.findViewById(R.id.score)).getChildAt(3));
        assertEquals(4, ((RatingBarView) rate.findViewById(R.id.score)).getStarCount());
        click(rate, R.id.nav_menu_text);
        waitForToast("说点什么吧");
        ((EditText) rate.findViewById(R.id.content)).setText("针灸后颈肩轻松多了");
        click(rate, R.id.nav_menu_text);
        waitForToast("评价成功");
        assertTrue(rate.isFinishing());
        // A successful rating finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        synchronized (TestServer.SERVER.state) {
            State s = TestServer.SERVER.state;
            // evaluations(4) is newest first, so index 0 is the rating just saved.
            State.Consult.Evaluation e = s.consult.evaluations(4).get(0);
            assertEquals(finished, e.order_sn);
            assertEquals(4, e.score);
            assertEquals("针灸后颈肩轻松多了", e.content);
            assertEquals(1, s.consult.order(finished).is_evaluated);
            // The server sets is_evaluated to 1 on the order and stores doctor 4's score as
            // "4.00".
            assertEquals("4.00", s.doctor(4).score);
        }

        // a consultation still under way cannot be rated
        String paid = order(user, patient, 3, "paid");
        EvaluationDoctorActivity early = flow.start(EvaluationDoctorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EvaluationDoctorActivity.class).putExtra("order_sn", paid));
        // Child 4 is the fifth star; stars and text are filled so only the order's status can
        // block the rating.
        click(((ViewGroup) early.findViewById(R.id.score)).getChildAt(4));
        ((EditText) early.findViewById(R.id.content)).setText("很好");
        click(early, R.id.nav_menu_text);
        waitForToast("咨询尚未结束，不能评价");
        // The refused rating keeps the screen open and leaves is_evaluated at 0.
        assertFalse(early.isFinishing());
        synchronized (TestServer.SERVER.state) {
            assertEquals(0, TestServer.SERVER.state.consult.order(paid).is_evaluated);
        }
    }

    /** The doctor's evaluations on the server, newest first. */
    private static List<State.Consult.Evaluation> evaluations(int doctorId) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.consult.evaluations(doctorId);
        }
    }

    /**
     * Maps evaluations to their content strings in the same order, for comparing with textsOf
     * output.
     */
    private static List<String> contents(List<State.Consult.Evaluation> evaluations) {
        List<String> out = new ArrayList<>();
        for (State.Consult.Evaluation e : evaluations) {
            out.add(e.content);
        }
        return out;
    }

    /**
     * Tests expect null here once the user no longer follows the doctor, and a value while they
     * do.
     */
    private static State.Consult.Favor favor(State.User user, int doctorId) {
        synchronized (TestServer.SERVER.state) {
            return TestServer.SERVER.state.consult.favor(user.user_id, doctorId);
        }
    }

    /** A consultation of the user's with the doctor in the given state, as the server keeps it. */
    private static String order(State.User user, State.Consult.Patient patient, int doctorId, String status) {
        synchronized (TestServer.SERVER.state) {
            State.Consult.ConsultOrder o = new State.Consult.ConsultOrder();
            // user_id 12, doctor 4 and "finished" give "CO124finished", so each user, doctor and
            // status combination gets its own order_sn.
            o.order_sn = "CO" + user.user_id + doctorId + status;
            o.user_id = user.user_id;
            o.doctor_id = doctorId;
            o.patient_id = patient.patient_id;
            o.duration = 1;
            o.duration_unit = "月";
            // A zero price with payment "none": the rating tests depend only on status, not on any
            // payment.
            o.total_price = java.math.BigDecimal.ZERO;
            o.payment = "none";
            o.status = status;
            o.created_time = "2024-04-01 10:00";
            TestServer.SERVER.state.consult.orders.add(o);
            return o.order_sn;
        }
    }
}
