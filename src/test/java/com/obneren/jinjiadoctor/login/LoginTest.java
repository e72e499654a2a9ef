/*
 * Covers login with phone and password. The first test walks from MainActivity's user tab into
 * LoginActivity and back, and checks that the tab then shows the account's name and mobile. The
 * second checks the on-device check for an empty phone, then the server's refusal of a wrong
 * password. Neither test creates the account 13800000001, so the server state must already hold it
 * with password 123456 and the name the first test waits for. Activities are started through a
 * LoginFlow and given back to it in tearDown.
 */
package com.obneren.jinjiadoctor.login;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;

import greendao.util.UserHelper;

import me.oo.navigationbar.BottomNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password, from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final LoginFlow flow = new LoginFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    @Test
    public void loginFromUserTabThenTabShowsTheUser() {
        // setup() takes MainActivity through create, start and resume, so the bottom bar has views
        // to click.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationBar bar = (BottomNavigationBar) main.get().findViewById(R.id.bottombar);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(3).performClick();
        // Idling the main looper lets the tab switch finish, so the fragment tagged "我的" can then
        // be found.
        ShadowLooper.idleMainLooper();
        final Fragment tab = main.get().getSupportFragmentManager().findFragmentByTag("我的");
        final TextView name = (TextView) tab.getView().findViewById(R.id.user_name);
        // setUp cleared the user, so the name view still shows the login/register prompt.
        assertEquals("登录/注册", name.getText().toString());

        name.performClick();
        // Main is paused and stopped while LoginActivity is on top, as it would be on a device;
        // the name change is only awaited after main resumes again.
        main.pause().stop();
        // follow starts the LoginActivity intent fired by the name click, after destroying any
        // finished activity.
        final LoginActivity login = flow.follow(LoginActivity.class);
        View root = login.findViewById(android.R.id.content);
        ScreenDriver.type(root, R.id.phone_input, "13800000001");
        ScreenDriver.type(root, R.id.password_input, "123456");
        ScreenDriver.tap(root, R.id.login);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return login.isFinishing();
            }
        });
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The mobile is read back from the local user store, so the login also saved the user on
        // the device.
        assertEquals("13800000001", UserHelper.getInstance().getOnLineUser().getMobile());

        // Resuming main is what the tab's update is awaited after; until then the name may still
        // show the prompt.
        main.start().resume();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "小林".equals(name.getText().toString());
            }
        });
        // texts gathers the strings shown under the tab's view, and the account's mobile must be
        // among them.
        assertTrue(TestServer.texts(tab.getView()).contains("13800000001"));
        // Main was built with Robolectric rather than through the flow, so the test takes it
        // through the rest of its lifecycle itself.
        main.pause().stop().destroy();
    }

    @Test
    public void emptyPhoneShowsFieldErrorAndWrongPasswordShowsServerMessage() {
        final LoginActivity login = flow.startLogin();
        View root = login.findViewById(android.R.id.content);
        // The count before any tap is the baseline: the empty-phone tap must add no login request
        // and the wrong password exactly one.
        int logins = TestServer.SERVER.requestCount("user/login");
        ScreenDriver.tap(root, R.id.login);
        // The empty phone is caught on the device. The error sits on the field and is checked
        // right after the tap, with no wait.
        assertEquals("手机号为空", ((EditText) root.findViewById(R.id.phone_input)).getError().toString());

        ScreenDriver.type(root, R.id.phone_input, "13800000001");
        ScreenDriver.type(root, R.id.password_input, "654321");
        ScreenDriver.tap(root, R.id.login);
        // The server's answer arrives asynchronously, so the test waits for its toast instead of
        // checking at once.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(logins + 1, TestServer.SERVER.requestCount("user/login"));
        // After a refused password the login screen stays open and no user is online.
        assertFalse(login.isFinishing());
        assertFalse(UserHelper.checkOnline());
    }
}
