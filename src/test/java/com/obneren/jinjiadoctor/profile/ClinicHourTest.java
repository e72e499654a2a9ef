/*
 * Checks a doctor's weekly visiting hours: with a visit address on file, choosing a slot and
 * entering a fee saves one visit record on the server, and the week grid marks that slot and shows
 * its address and fee. A second test shows that a fee that is not a number is refused on the
 * screen before any save request is sent. visitsOf reads the doctor's stored visits under the
 * server-state lock, and ProfileFlow opens the screens and taps the grid cells.
 */
package com.obneren.jinjiadoctor.profile;

import android.widget.EditText;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.user.ClinicHourActivity;
import com.obneren.jinjiadoctor.ui.user.ClinicHourSettingActivity;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A doctor sets weekly visiting hours at a visit address. */
@RunWith(RobolectricTestRunner.class)
public class ClinicHourTest {

    private final ProfileFlow flow = new ProfileFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    /**
     * Collects under the server lock only the visits whose doctor_id matches, so visits of other
     * accounts on the shared server do not count.
     */
    private static List<State.Visit> visitsOf(State.User doctor) {
        List<State.Visit> visits = new ArrayList<>();
        synchronized (TestServer.SERVER.state) {
            for (State.Visit v : TestServer.SERVER.state.visits) {
                if (v.doctor_id == doctor.user_id) {
                    visits.add(v);
                }
            }
        }
        return visits;
    }

    @Test
    public void doctorSetsTodaysMorningAtTheDefaultVisitAddress() {
        State.User doctor = ProfileFlow.newAccount(true);
        State.VisitAddress address = ProfileFlow.visitAddress(doctor, "清泰街8号国医馆");
        TestServer.loginAs(doctor.mobile);
        // Before anything is set, grid cell 9 must not be marked as a visiting slot.
        ClinicHourActivity hours = flow.clinicHours(flow.doctorProfile());
        assertFalse(TestServer.texts(ProfileFlow.cell(hours, 9)).contains("出诊"));

        ClinicHourSettingActivity setting = flow.clinicHourSetting(hours);
        ProfileFlow.tapCell(setting, 9);
        // With a single visit address on file, the setting screen fills it in without asking.
        assertEquals("清泰街8号国医馆", ScreenDriver.text(setting, R.id.clinic_address));
        ScreenDriver.type(setting, R.id.clinic_free, "30");
        ScreenDriver.tap(setting, R.id.nav_menu_text);
        ProfileFlow.returnWhenFinished(hours, setting);
        // Saving closes the setting screen and returns to the grid; the toast confirms the server
        // accepted it.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        List<State.Visit> visits = visitsOf(doctor);
        assertEquals(1, visits.size());
        // key = 7 * period + day of week (0 Sunday): this morning
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, visits.get(0).key);
        assertEquals(address.address_id, visits.get(0).address_id);
        // A fee typed as 30 is stored with two decimals as 30.00.
        assertEquals("30.00", visits.get(0).price);

        assertTrue(TestServer.texts(ProfileFlow.cell(hours, 9)).contains("出诊"));
        ProfileFlow.tapCell(hours, 9);
        assertEquals("清泰街8号国医馆\n浙江省,杭州市,上城区\n挂号费用：¥30.00（线下支付）",
                ScreenDriver.text(hours, R.id.info_show));

        // the next visit shows the stored week
        flow.destroyAll();
        hours = flow.clinicHours(flow.doctorProfile());
        assertTrue(TestServer.texts(ProfileFlow.cell(hours, 9)).contains("出诊"));
    }

    @Test
    public void aSlotNeedsAFeeThatIsANumber() {
        State.User doctor = ProfileFlow.newAccount(true);
        ProfileFlow.visitAddress(doctor, "清泰街9号");
        TestServer.loginAs(doctor.mobile);
        ClinicHourSettingActivity setting = flow.clinicHourSetting(flow.clinicHours(flow.doctorProfile()));
        // Taking the count first lets the test prove no save request followed the refused fee.
        int saves = TestServer.SERVER.requestCount("doctor/setVisit");

        ProfileFlow.tapCell(setting, 17);
        ScreenDriver.type(setting, R.id.clinic_free, ".");
        // A lone dot already sets the field's error while typing.
        assertEquals("请输入正确的出诊费用", ((EditText) setting.findViewById(R.id.clinic_free)).getError().toString());
        ScreenDriver.tap(setting, R.id.nav_menu_text);
        TestServer.settle();
        // On save the refused fee counts as empty: a toast, the screen stays open, and the request
        // count and stored visits are unchanged.
        assertEquals("挂号费用为空", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        assertEquals(saves, TestServer.SERVER.requestCount("doctor/setVisit"));
        assertTrue(visitsOf(doctor).isEmpty());
    }
}
