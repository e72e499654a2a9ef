/*
 * A single Robolectric test of LoginContainerActivity opened with type 3, which must host
 * BindPhoneFragment. It first types a malformed number and expects the field error. It then sends
 * a code to a fresh mobile through LoginFlow and fills in that code from the server and a
 * password. The submit is expected to make no user/signup request and to leave the container open.
 */
package com.obneren.jinjiadoctor.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.login.BindPhoneFragment;
import com.obneren.jinjiadoctor.ui.login.LoginContainerActivity;

import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bind-phone form (LoginContainerActivity's other type) asks for the SMS code only. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @Test
    public void bindPhoneSendsTheCodeAndSubmitSendsNothing() {
        // setup() takes the activity through its create and resume steps so the fragment is
        // attached before it is looked up.
        LoginContainerActivity container = Robolectric.buildActivity(LoginContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginContainerActivity.class).putExtra("type", 3)).setup().get();
        assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BindPhoneFragment);
        View root = container.findViewById(R.id.fragment_container);

        // A seven-digit number is refused on the client, with the error shown on phone_input.
        ScreenDriver.type(root, R.id.phone_input, "2380000");
        ScreenDriver.tap(root, R.id.submit);
        assertEquals("手机号格式不正确", ((EditText) root.findViewById(R.id.phone_input)).getError().toString());

        String mobile = LoginFlow.freshMobile();
        assertNotNull(LoginFlow.sendCode(root, mobile));
        // Counted after the code is sent, so only requests made by the submit below can change it.
        int signups = TestServer.SERVER.requestCount("user/signup");
        ScreenDriver.type(root, R.id.code_input, TestServer.SERVER.smsCode(mobile));
        ScreenDriver.type(root, R.id.password_input, "abc12345");
        ScreenDriver.tap(root, R.id.submit);
        // Lets pending requests and callbacks finish before the signup count and the finishing
        // state are checked.
        TestServer.settle();
        assertEquals(signups, TestServer.SERVER.requestCount("user/signup"));
        assertFalse(container.isFinishing());
    }
}
