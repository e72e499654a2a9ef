/*
 * Plays QQ sign-in twice with one QQ user name, passed to the app in a system property. The first
 * tap finds no account bound to that user's openid, so the app starts LoginContainerActivity with
 * the platform and openid and keeps the login screen open. The test then binds that openid to a
 * new account in the server state, and the second tap signs that account in.
 */
package com.obneren.jinjiadoctor.login;

import android.content.Intent;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.login.LoginContainerActivity;

import greendao.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** An unknown QQ account is sent to register; a bound one signs in. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    private final LoginFlow flow = new LoginFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
        // Clearing the property keeps this QQ user out of later tests.
        System.clearProperty("jinjiadoctor.qq.user");
    }

    @Test
    public void qqSignIn() {
        // freshPlatformUser adds nanoTime and a counter to the prefix, so no earlier binding can
        // match the first attempt.
        System.setProperty("jinjiadoctor.qq.user", LoginFlow.freshPlatformUser("qq"));
        final LoginActivity login = flow.startLogin();
        ScreenDriver.tap(login.findViewById(android.R.id.content), R.id.login_qq);
        // The register intent is only inspected here; the test never starts it as an activity.
        ScreenDriver.waitForStart();
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginContainerActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("qq", register.getStringExtra("platform"));
        String openid = register.getStringExtra("openid");
        // Sending the user to register must not close the login screen, since the second attempt
        // taps it again.
        assertFalse(login.isFinishing());

        State.User account = LoginFlow.newAccount();
        // The binding is written while holding the server state's lock, as every server-state
        // access in these tests is.
        synchronized (TestServer.SERVER.state) {
            account.openids.put("qq", openid);
        }
        ScreenDriver.tap(login.findViewById(android.R.id.content), R.id.login_qq);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return login.isFinishing();
            }
        });
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The online user must be the account the openid was bound to, not a new one.
        assertEquals(account.mobile, UserHelper.getInstance().getOnLineUser().getMobile());
    }
}
