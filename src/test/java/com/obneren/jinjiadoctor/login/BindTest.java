/*
 * Tests WeChat binding on BindFragment for a newly logged-in account. The jinjiadoctor.wechat.user
 * property is set before the screen starts, and the openid bound on the server must equal
 * AccountEndpoints.weixinOpenid of that user. The test waits for the screen to wire its click
 * listener, then taps once to bind, with flow.answerWechat completing the WeChat step. It taps
 * again to unbind, waiting each time for the icon's selected state and checking the toast and the
 * account's openids. tearDown clears the property so later tests do not see it.
 */
package com.obneren.jinjiadoctor.login;

import android.content.Intent;
import android.view.View;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.user.binding.BindFragment;

import greendao.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountEndpoints;
import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Bind and unbind WeChat in BindFragment (opened as NormalUserFragment opens it). */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    private final LoginFlow flow = new LoginFlow();

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        flow.destroyAll();
        System.clearProperty("jinjiadoctor.wechat.user");
    }

    @Test
    public void bindAndUnbindWechat() {
        // A fresh account, logged in by mobile, so no earlier test's bindings apply.
        final State.User account = LoginFlow.newAccount();
        TestServer.loginAs(account.mobile);
        String wxUser = LoginFlow.freshPlatformUser("wx");
        System.setProperty("jinjiadoctor.wechat.user", wxUser);

        // BindFragment is started here as an activity through flow.start, so flow.destroyAll in
        // tearDown ends it.
        BindFragment bind = flow.start(BindFragment.class, new Intent(RuntimeEnvironment.getApplication(), BindFragment.class));
        final View wx = bind.findViewById(R.id.binding_wx);
        final View wxIcon = bind.findViewById(R.id.binding_wx_icon);
        // The click listener on binding_wx is only set after the screen has loaded, so tapping
        // earlier would do nothing.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return wx.hasOnClickListeners();
            }
        });
        // The icon's selected state mirrors the binding; a new account starts unbound.
        assertFalse(wxIcon.isSelected());

        wx.performClick();
        // The tap alone does not bind; answerWechat has to complete the WeChat step before the
        // server is called.
        flow.answerWechat();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return wxIcon.isSelected();
            }
        });
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        synchronized (TestServer.SERVER.state) {
            // The account object is read under the state lock, the same way the server updates it.
            assertEquals(AccountEndpoints.weixinOpenid(wxUser), account.openids.get("weixin"));
        }

        // A second tap on the same view unbinds; the icon loses its selection and the weixin
        // openid entry is removed.
        wx.performClick();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !wxIcon.isSelected();
            }
        });
        assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
        synchronized (TestServer.SERVER.state) {
            assertNull(account.openids.get("weixin"));
        }
    }
}
