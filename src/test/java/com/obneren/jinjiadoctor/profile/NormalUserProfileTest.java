/*
 * Drives a normal user's profile screen, NormalUserFragment, through the on-screen controls and
 * checks the screen, the locally stored user and the server's records. The first test opens the
 * profile from the user tab, renames the user through the name dialog and swaps the avatar through
 * the picture picker. The second test checks that an empty name sends no request and that a name
 * that is too long is refused with a toast and changes nothing.
 */
package com.obneren.jinjiadoctor.profile;

import android.view.View;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.dialog.NameDialog;
import com.obneren.jinjiadoctor.ui.user.NormalUserFragment;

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

/** A normal user changes nickname and avatar on the profile the user tab opens. */
@RunWith(RobolectricTestRunner.class)
public class NormalUserProfileTest {

    private final ProfileFlow flow = new ProfileFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
        // Clears the locally stored user so that each test's loginAs decides who is signed in, and
        // the nickname checks below read only that account.
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Runs after each test so the activities this flow opened do not carry into the next test.
        flow.destroyAll();
    }

    @Test
    public void changeNicknameAndAvatarFromUserTab() {
        final State.User account = ProfileFlow.newAccount(false);
        TestServer.loginAs(account.mobile);
        View tab = flow.userTab();
        // A normal user's tab hides the qualification entry; for a doctor, QualificationTest
        // expects it to be shown.
        assertFalse(tab.findViewById(R.id.user_quality).isShown());
        final NormalUserFragment profile = flow.open(tab, R.id.user_profile, NormalUserFragment.class);
        assertEquals(account.nickname, ScreenDriver.text(profile, R.id.user_nickname));

        ScreenDriver.tap(profile, R.id.user_nickname_container);
        NameDialog dialog = ScreenDriver.dialog(profile, "擅长");
        dialog.getNameInput().setText("杏林小舟");
        ScreenDriver.tap(dialog.getView(), R.id.submit);
        // The rename reaches the screen only after the server answers, so this polls instead of
        // asserting straight after the tap.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "杏林小舟".equals(ScreenDriver.text(profile, R.id.user_nickname));
            }
        });
        assertEquals("杏林小舟", UserHelper.getInstance().getOnLineUser().getNickname());

        // The colour only fills the PNG; any image of this kind serves the upload.
        String avatar = ProfileFlow.changeAvatar(profile, ProfileFlow.image("avatar.png", 0x3366cc));
        // The expected name is 17 digits, then the user id, then "_1.0000.jpg". For example, user
        // id 42 matches "12345678901234567" + "42_1.0000.jpg".
        assertTrue(avatar.matches("\\d{17}" + account.user_id + "_1\\.0000\\.jpg"));
        // The account object returned by newAccount is expected to carry the server's updates, and
        // it is read under the server-state lock.
        synchronized (TestServer.SERVER.state) {
            assertEquals("杏林小舟", account.nickname);
            assertEquals(avatar, account.avatar);
            assertTrue(TestServer.SERVER.state.files.get(StubServer.BUCKET + "/" + avatar).length > 0);
        }
    }

    @Test
    public void emptyNicknameSendsNothingAndTooLongOneIsRefused() {
        State.User account = ProfileFlow.newAccount(false);
        TestServer.loginAs(account.mobile);
        NormalUserFragment profile = flow.start(NormalUserFragment.class);
        // A baseline count, so that the check below measures only requests this test caused.
        int updates = TestServer.SERVER.requestCount("user/updateUserInfo");

        ScreenDriver.tap(profile, R.id.user_nickname_container);
        NameDialog dialog = ScreenDriver.dialog(profile, "擅长");
        ScreenDriver.tap(dialog.getView(), R.id.submit);
        // Lets pending work run before the count is compared; otherwise a late request could slip
        // past the assertion.
        TestServer.settle();
        assertEquals(updates, TestServer.SERVER.requestCount("user/updateUserInfo"));

        ScreenDriver.tap(profile, R.id.user_nickname_container);
        dialog = ScreenDriver.dialog(profile, "擅长");
        // This name has 21 characters, one more than the 20 the toast allows.
        dialog.getNameInput().setText("一二三四五六七八九十一二三四五六七八九十一");
        ScreenDriver.tap(dialog.getView(), R.id.submit);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "昵称不能超过20个字".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused name must leave both the screen and the stored user on the old nickname.
        assertEquals(account.nickname, ScreenDriver.text(profile, R.id.user_nickname));
        assertEquals(account.nickname, UserHelper.getInstance().getOnLineUser().getNickname());
    }
}
