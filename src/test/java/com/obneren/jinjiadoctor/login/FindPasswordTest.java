/*
 * Drives the password-reset path end to end on the screens. A fresh server account is created, the
 * login screen's reset link opens the container hosting FindPasswordFragment, an SMS code is
 * requested and read back from the server, and a new password is submitted. The same login screen
 * then signs in with the new password, so the final assertion passes only if the server kept it.
 * Each test starts with the local user store emptied, and tearDown gives the started activities
 * back to the flow.
 */
package com.obneren.jinjiadoctor.login;

import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.login.FindPasswordFragment;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.login.LoginContainerActivity;

import greendao.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reset the login password from LoginActivity's link, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    /**
     * JUnit makes a new instance for each test, so this flow tracks only the activities started by
     * the current test.
     */
    private final LoginFlow flow = new LoginFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        // Clearing the stored user makes each test start logged out, so the final mobile check can
        // only pass through the new login.
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        // newAccount sets the password 123456, which this test never types, so only the new
        // password can make the later login work.
        String mobile = LoginFlow.newAccount().mobile;
        final LoginActivity login = flow.startLogin();
        View loginRoot = login.findViewById(android.R.id.content);
        ScreenDriver.tap(loginRoot, R.id.find_password);
        // follow starts the container from the intent the reset-link tap produced.
        final LoginContainerActivity container = flow.follow(LoginContainerActivity.class);
        assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FindPasswordFragment);
        View root = container.findViewById(R.id.fragment_container);

        String code = LoginFlow.sendCode(root, mobile);
        ScreenDriver.type(root, R.id.code_input, code);
        ScreenDriver.type(root, R.id.password_input, "newpass99");
        ScreenDriver.tap(root, R.id.submit);
        // The container finishing is the sign that the reset went through, and the toast is read
        // only after that.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return container.isFinishing();
            }
        });
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        // loginRoot still belongs to the first LoginActivity, which stayed open under the
        // container, so the login form is filled on that screen.
        ScreenDriver.type(loginRoot, R.id.phone_input, mobile);
        ScreenDriver.type(loginRoot, R.id.password_input, "newpass99");
        ScreenDriver.tap(loginRoot, R.id.login);
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return login.isFinishing();
            }
        });
        assertEquals(mobile, UserHelper.getInstance().getOnLineUser().getMobile());
    }
}
