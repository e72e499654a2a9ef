/*
 * Exercises the doctor's profile page reached from the user tab: choosing a department from a list
 * dialog, entering skills on a separate input screen, setting a fee in a dialog and changing the
 * avatar, then checking both the server's stored doctor record and what a fresh visit to the page
 * shows. A second test shows a fee that is not a whole number and a text over 120 characters are
 * refused on the screen with no update request sent. openProfile waits until the page has its
 * loaded data before any tap, and waitForText polls a field until the asynchronous update shows.
 */
package com.obneren.jinjiadoctor.profile;

import android.view.View;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.ui.user.DoctorDataActivity;
import com.obneren.jinjiadoctor.ui.user.InputActivity;

import greendao.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A doctor edits department, skills, fee and avatar on the profile the user tab opens. */
@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {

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

    /** The profile page once getDoctorHomepageInfo has answered (its rows then take taps). */
    private DoctorDataActivity openProfile() {
        // The row listeners are set once the profile data has arrived, so taps made earlier would
        // hit rows that do nothing.
        final DoctorDataActivity data = flow.open(flow.userTab(), R.id.user_profile, DoctorDataActivity.class);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return data.findViewById(R.id.user_ff_container).hasOnClickListeners();
            }
        });
        return data;
    }

    /**
     * Polls the field through TestServer.waitUntil, because each change reaches the screen only
     * after the server answers.
     */
    private static void waitForText(final DoctorDataActivity data, final int id, final String text) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return text.equals(ScreenDriver.text(data, id));
            }
        });
    }

    @Test
    public void doctorEditsDepartmentSkillsFeeAndAvatar() {
        final State.User doctor = ProfileFlow.newAccount(true);
        TestServer.loginAs(doctor.mobile);
        DoctorDataActivity data = openProfile();
        assertEquals(doctor.name, ScreenDriver.text(data, R.id.user_nickname));
        assertEquals("未填写", ScreenDriver.text(data, R.id.user_department));

        ScreenDriver.tap(data, R.id.user_department_container);
        // The department list is a dialog tagged mUserDepartmentContainer on the profile activity.
        AddressListDialog<?> departments = ScreenDriver.dialog(data, "mUserDepartmentContainer");
        ProfileFlow.chooseInList(departments, "针灸推拿科");
        waitForText(data, R.id.user_department, "针灸推拿科");

        InputActivity input = flow.open(data, R.id.user_g_container, InputActivity.class);
        assertEquals("输入您的擅长", ScreenDriver.text(input, R.id.nav_title));
        ScreenDriver.type(input, R.id.content_input, "失眠、头痛、脾胃虚弱");
        ScreenDriver.tap(input, R.id.submit);
        // The input screen hands its text back as an activity result, which ProfileFlow passes to
        // the profile page.
        ProfileFlow.returnResult(data, input);
        waitForText(data, R.id.user_g, "失眠、头痛、脾胃虚弱");

        ScreenDriver.tap(data, R.id.user_ff_container);
        NameDialog fee = ScreenDriver.dialog(data, "诊费");
        fee.getNameInput().setText("25.5");
        ScreenDriver.tap(fee.getView(), R.id.submit);
        // A fee entered as 25.5 comes back formatted with two decimals.
        waitForText(data, R.id.user_ff, "25.50");

        String avatar = ProfileFlow.changeAvatar(data, ProfileFlow.image("doctor.png", 0x66aa33));

        synchronized (TestServer.SERVER.state) {
            assertEquals(avatar, doctor.avatar);
            assertTrue(TestServer.SERVER.state.files.get(StubServer.BUCKET + "/" + avatar).length > 0);
            State.Doctor profile = TestServer.SERVER.state.doctor(doctor.user_id);
            assertEquals(avatar, profile.picture);
            // Choosing 针灸推拿科 must store department_id 3.
            assertEquals(3, profile.department_id);
            assertEquals("失眠、头痛、脾胃虚弱", profile.skills);
            assertEquals("25.50", profile.price);
        }
        // what the page shows after a new visit comes from the server
        flow.destroyAll();
        UserHelper.getInstance().clear();
        TestServer.loginAs(doctor.mobile);
        data = openProfile();
        assertTrue(TestServer.texts(data.findViewById(android.R.id.content)).containsAll(
                java.util.Arrays.asList("针灸推拿科", "失眠、头痛、脾胃虚弱", "25.50")));
    }

    @Test
    public void feeThatIsNoNumberAndTooLongSkillsAreRefusedOnTheScreen() {
        State.User doctor = ProfileFlow.newAccount(true);
        TestServer.loginAs(doctor.mobile);
        DoctorDataActivity data = openProfile();
        // Taking the count first lets the test prove no profile update was sent for either refused
        // input.
        int updates = TestServer.SERVER.requestCount("doctor/updateDoctorInfo");

        ScreenDriver.tap(data, R.id.user_fz_container);
        NameDialog fee = ScreenDriver.dialog(data, "诊费");
        // A lone dot in this fee dialog is refused with a whole-numbers-only toast.
        fee.getNameInput().setText(".");
        ScreenDriver.tap(fee.getView(), R.id.submit);
        TestServer.settle();
        assertEquals("请输入整数", ShadowToast.getTextOfLatestToast());

        InputActivity input = flow.open(data, R.id.user_j_container, InputActivity.class);
        StringBuilder tooLong = new StringBuilder();
        // 121 characters is one past the 120-character limit the toast names.
        for (int i = 0; i < 121; i++) {
            tooLong.append('字');
        }
        ScreenDriver.type(input, R.id.content_input, tooLong.toString());
        ScreenDriver.tap(input, R.id.submit);
        TestServer.settle();
        assertEquals("超过120字数限制", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertEquals(updates, TestServer.SERVER.requestCount("doctor/updateDoctorInfo"));
        // The refused fee leaves the field at its initial 0.00.
        assertEquals("0.00", ScreenDriver.text(data, R.id.user_fz));
    }
}
