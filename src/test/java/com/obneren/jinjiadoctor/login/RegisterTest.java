/*
 * Tests registration in the register form inside LoginContainerActivity. The first test enters
 * from LoginActivity's link, asks for an SMS code, fills the form with the code read from the
 * server, and checks that both activities finish, the user is online, and the server stored the
 * password and sex. The other tests start the container directly with the type extra 2. One checks
 * that a wrong code creates no account. The other checks that the agreement link opens
 * RisaUserAgreementActivity, whose WebView gets content with the agreement text.
 */
package com.obneren.jinjiadoctor.login;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.login.LoginContainerActivity;
import com.obneren.jinjiadoctor.ui.login.ResiterFragment;
import com.obneren.jinjiadoctor.ui.user.RisaUserAgreementActivity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with the SMS code, from LoginActivity's link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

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
    public void registerWithSmsCode() {
        LoginActivity login = flow.startLogin();
        ScreenDriver.tap(login.findViewById(android.R.id.content), R.id.register_now);
        final LoginContainerActivity container = flow.follow(LoginContainerActivity.class);
        // The register link must show ResiterFragment in the container's fragment slot.
        assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ResiterFragment);
        View root = container.findViewById(R.id.fragment_container);

        // A mobile with no account, so the userByMobile lookup below can only find the account
        // this test creates.
        String mobile = LoginFlow.freshMobile();
        String code = LoginFlow.sendCode(root, mobile);
        // fillRegister also opens the sex popup, picks the male option and checks the agreement
        // box before submitting.
        LoginFlow.fillRegister(root, code, "abc12345");
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return container.isFinishing();
            }
        });
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering also finishes the LoginActivity under the container.
        assertTrue(login.isFinishing());
        assertEquals(mobile, UserHelper.getInstance().getOnLineUser().getMobile());
        // Server records are read while holding the state's lock, like every server-state access
        // here.
        synchronized (TestServer.SERVER.state) {
            State.User account = TestServer.SERVER.state.userByMobile(mobile);
            assertEquals("abc12345", account.password);
            // The male option chosen in fillRegister is stored on the server as "male".
            assertEquals("male", account.sex);
        }
    }

    @Test
    public void wrongCodeIsRefused() {
        // Starting the container with type 2 brings up the form that sendCode and fillRegister
        // fill, with no login screen in between.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginContainerActivity.class).putExtra("type", 2);
        final LoginContainerActivity container = flow.start(LoginContainerActivity.class, intent);
        View root = container.findViewById(R.id.fragment_container);

        final String mobile = LoginFlow.freshMobile();
        String code = LoginFlow.sendCode(root, mobile);
        // Any code but the real one: if the server sent 000000 the form gets 111111, otherwise
        // 000000, so the code is wrong in every case.
        LoginFlow.fillRegister(root, code.equals("000000") ? "111111" : "000000", "abc12345");
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused code keeps the form open, logs no one in and leaves no account for the mobile.
        assertFalse(container.isFinishing());
        assertFalse(UserHelper.checkOnline());
        synchronized (TestServer.SERVER.state) {
            assertNull(TestServer.SERVER.state.userByMobile(mobile));
        }
    }

    @Test
    public void agreementLinkShowsTheServersAgreement() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginContainerActivity.class).putExtra("type", 2);
        LoginContainerActivity container = flow.start(LoginContainerActivity.class, intent);
        // The link is a ClickableSpan inside the TextView's text, so the test calls onClick on the
        // first span directly.
        TextView link = (TextView) container.findViewById(R.id.user_agreement);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        RisaUserAgreementActivity agreement = flow.follow(RisaUserAgreementActivity.class);
        // The agreement screen's title must be the agreement's name before its content is checked.
        assertEquals("金荚中医用户协议", ((TextView) agreement.findViewById(R.id.nav_title)).getText().toString());
        final WebView web = ScreenDriver.find(agreement.findViewById(R.id.web_container), WebView.class);
        // The content arrives later, so the test waits until loadDataWithBaseURL has been called
        // before reading its data.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
    }
}
