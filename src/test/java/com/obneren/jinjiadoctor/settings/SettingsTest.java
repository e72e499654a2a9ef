/*
 * Tests the settings screen and the pages it opens: log-out, cache clearing, the service
 * agreement, about us, and feedback both online and offline. Each test reaches settings through
 * openSettings, which builds a fresh MainActivity, switches to the user tab and taps the settings
 * entry. It keeps the MainActivity controller in mMain so the log-out test can pause and resume
 * the main screen. answerCode calls the stub server directly over HTTP to check what the server
 * itself now says about a token.
 */
package com.obneren.jinjiadoctor.settings;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.RisaActivity;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.ui.user.FeedbackActivity;
import com.obneren.jinjiadoctor.ui.user.RisaAboutUsActivity;
import com.obneren.jinjiadoctor.ui.user.SettingActivity;

import greendao.entity.User;
import greendao.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import me.oo.navigationbar.BottomNavigationBar;
import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the user tab, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds the controller of the MainActivity most recently built by openSettings; each call
     * replaces it.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    /** Lets the screens' click debouncing re-arm (it is shared by every screen). */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logOutEndsTheSessionAndTheUserTabOffersLogInAgain() throws IOException {
        User user = TestServer.loginAs("13800000001");
        SettingActivity settings = openSettings();
        // Waits until the main screen's user header shows the logged-in account's name, so the
        // log-out below starts from a loaded header.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return TestServer.texts(mMain.get().findViewById(R.id.user_header)).contains("小林");
            }
        });
        // The log-out control is R.id.cancel; it is visible only while a user is logged in, as the
        // offline test below shows.
        View logout = settings.findViewById(R.id.cancel);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final SettingActivity s = settings;
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return s.isFinishing();
            }
        });

        // Logging out is checked in three places: the local online flag, the stored user record,
        // and the server, which now answers the old token with code 403.
        assertFalse(UserHelper.checkOnline());
        assertFalse(UserHelper.getInstance().findByID(user.getUser_id()).getIsOnline());
        assertEquals(403, answerCode("user/getUserBasicInfo", user.getApiToken()));
        // Pausing and resuming makes the user tab redraw its header, which now offers "登录/注册".
        mMain.pause().resume();
        assertTrue(TestServer.texts(mMain.get().findViewById(R.id.user_header)).contains("登录/注册"));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndShowsTheNewSize() throws IOException {
        // Writes 4096 zero bytes into the app's cache directory; the settings screen shows that as
        // "4.00KB" (4096 / 1024 = 4.00).
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/a.png");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        final SettingActivity settings = openSettings();
        final TextView size = (TextView) settings.findViewById(R.id.audi_text);
        assertEquals("4.00KB", size.getText().toString());
        settings.findViewById(R.id.audi).performClick();
        // Clearing happens asynchronously; the size label reading "0K" marks the end, then settle
        // lets the toast post before it is read.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return "0K".equals(size.getText().toString());
            }
        });
        TestServer.settle();
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void serviceAgreementLoadsTheGivenAddress() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.bmw).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(RisaActivity.class.getName(), intent.getComponent().getClassName());
        RisaActivity page = Robolectric.buildActivity(RisaActivity.class, intent).setup().get();
        WebView web = ScreenDriver.find(page.findViewById(R.id.web_container), WebView.class);
        // The agreement page loads exactly the url extra that settings put in the intent.
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.benz).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(RisaAboutUsActivity.class.getName(), intent.getComponent().getClassName());
        RisaAboutUsActivity page = Robolectric.buildActivity(RisaAboutUsActivity.class, intent).setup().get();
        final ShadowWebView web = shadowOf(ScreenDriver.find(page.findViewById(R.id.web_container), WebView.class));
        // The about-us content arrives from the server, so the test waits until HTML has been
        // loaded with a base URL before checking its heading.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return web.getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>关于我们</h3>"));
    }

    @Test
    public void feedbackIsSentAndStored() {
        User user = TestServer.loginAs("13800000003");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.feedback).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // System.nanoTime makes the text unique, so a match below cannot come from feedback left
        // on the shared server by another test.
        String text = "希望增加夜间模式 " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.feedback)).setText(text);
        screen.findViewById(R.id.nav_menu_text).performClick();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return screen.isFinishing();
            }
        });
        TestServer.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        synchronized (TestServer.SERVER.state) {
            for (State.Feedback f : TestServer.SERVER.state.feedbacks) {
                // Over all stored feedback, stored ends true if any entry has this text and this
                // user's id.
                stored |= f.content.equals(text) && f.user_id == user.getUser_id();
            }
        }
        assertTrue(stored);
    }

    @Test
    public void emptyFeedbackIsRefusedAndOfflineFeedbackAsksToLogIn() {
        TestServer.loginAs("13800000003");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        int sent = TestServer.SERVER.requestCount("user/sendFeedBack");
        ((EditText) screen.findViewById(R.id.feedback)).setText("   ");
        screen.findViewById(R.id.nav_menu_text).performClick();
        TestServer.settle();
        assertEquals("说些什么吧", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.SERVER.requestCount("user/sendFeedBack"));
        assertFalse(screen.isFinishing());

        // Offline: no log-out button, and feedback opens the log-in screen instead.
        UserHelper.getInstance().setLoginOut();
        SettingActivity offline = openSettings();
        assertEquals(View.GONE, offline.findViewById(R.id.cancel).getVisibility());
        offline.findViewById(R.id.feedback).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }

    /** The user tab's settings entry, as a user taps it. */
    private SettingActivity openSettings() {
        // The fourth child of the bottom bar's first child is the user tab; settle lets the tab
        // switch finish before the settings entry is clicked.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationBar bar = (BottomNavigationBar) mMain.get().findViewById(R.id.bottombar);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(3).performClick();
        TestServer.settle();
        mMain.get().findViewById(R.id.user_setting).performClick();
        return ScreenDriver.start(ScreenDriver.started(SettingActivity.class));
    }

    /**
     * Sends a GET with the token in the api_token header and returns the code field of the JSON
     * reply. The \A delimiter makes next() return the whole body at once, and an empty body makes
     * next() throw. HttpURLConnection.getInputStream throws IOException on an HTTP error status,
     * so the 403 checked above is the JSON code, not the HTTP status.
     */
    private static int answerCode(String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.SERVER.baseUrl() + path).openConnection();
        c.setRequestProperty("api_token", token);
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.next();
        in.close();
        return new JsonParser().parse(body).getAsJsonObject().get("code").getAsInt();
    }
}
