/*
 * Runs WeChat sign-in for a WeChat user that no account is bound to, registers through the form it
 * is sent to, then signs in with WeChat again. The WeChat user name goes to the app in a system
 * property. AccountEndpoints.weixinOpenid gives the openid the test expects, first in the register
 * intent and then under "weixin" in the new account's openids. answerWechat plays WeChat's reply
 * into WXEntryActivity after each tap.
 */
package com.obneren.jinjiadoctor.login;

import android.content.Intent;
import android.view.View;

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

import stub.server.AccountEndpoints;
import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new WeChat account goes on to register; afterwards it signs in. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    private final LoginFlow flow = new LoginFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
        // Clearing the property keeps this WeChat user out of later tests.
        System.clearProperty("jinjiadoctor.wechat.user");
    }

    @Test
    public void newWechatAccountRegistersThenSignsIn() {
        String wxUser = LoginFlow.freshPlatformUser("wx");
        System.setProperty("jinjiadoctor.wechat.user", wxUser);
        // The expected openid is worked out from the same user name the app will receive.
        String openid = AccountEndpoints.weixinOpenid(wxUser);

        LoginActivity login = flow.startLogin();
        ScreenDriver.tap(login.findViewById(android.R.id.content), R.id.login_wechat);
        // answerWechat idles the looper, then starts the WXEntryActivity intent the tap produced.
        flow.answerWechat();
        ScreenDriver.waitForStart();
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent in the queue.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(2, register.getIntExtra("type", 0));
        assertEquals(openid, register.getStringExtra("openid"));
        assertEquals("weixin", register.getStringExtra("platform"));

        final LoginContainerActivity container = flow.follow(LoginContainerActivity.class);
        View root = container.findViewById(R.id.fragment_container);
        String mobile = LoginFlow.freshMobile();
        // The SMS code is fetched and typed in one step; the password is the same as in
        // RegisterTest.
        LoginFlow.fillRegister(root, LoginFlow.sendCode(root, mobile), "abc12345");
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return container.isFinishing();
            }
        });
        // Registering from the WeChat path must bind the openid to the new account on the server.
        synchronized (TestServer.SERVER.state) {
            State.User account = TestServer.SERVER.state.userByMobile(mobile);
            assertEquals(openid, account.openids.get("weixin"));
        }

        // Logging out on the device makes the second WeChat sign-in the only way back online.
        UserHelper.getInstance().clear();
        // A new LoginActivity, since the flow destroys finished activities before starting the
        // next one.
        final LoginActivity again = flow.startLogin();
        ScreenDriver.tap(again.findViewById(android.R.id.content), R.id.login_wechat);
        flow.answerWechat();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return again.isFinishing();
            }
        });
        assertTrue(UserHelper.checkOnline());
        // The second sign-in must reach the account registered above through its bound openid.
        assertEquals(mobile, UserHelper.getInstance().getOnLineUser().getMobile());
    }
}
