package com.obneren.jinjiadoctor.settings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.RisaActivity;
import com.obneren.jinjiadoctor.ui.user.FeedbackActivity;
import com.obneren.jinjiadoctor.ui.user.RisaAboutUsActivity;

import greendao.entity.User;
import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 51: the pages SettingActivity opens, each started with the intent SettingActivity gives it
 * (service agreement, about us, feedback).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @Test
    public void serviceAgreementLoadsTheGivenAddress() {
        // SettingActivity.bmw
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RisaActivity.class)
                .putExtra("title", "服务协议")
                .putExtra("url", "https://www.baidu.com/");
        RisaActivity page = Robolectric.buildActivity(RisaActivity.class, intent).setup().get();
        WebView web = findWeb(page.findViewById(R.id.web_container));
        assertEquals("https://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        // SettingActivity.benz
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RisaAboutUsActivity.class)
                .putExtra("title", "关于");
        RisaAboutUsActivity page = Robolectric.buildActivity(RisaAboutUsActivity.class, intent).setup().get();
        final ShadowWebView web = shadowOf(findWeb(page.findViewById(R.id.web_container)));
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return web.getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>关于我们</h3>"));
        assertTrue(TestServer.texts(page.findViewById(R.id.toolbar)).contains("关于我们"));
    }

    @Test
    public void feedbackIsSentAndStored() {
        User user = TestServer.loginAs("13800000003");
        // SettingActivity.feedback, while online
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        final String text = "希望增加夜间模式 " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.feedback)).setText(text);
        screen.findViewById(R.id.nav_menu_text).performClick();
        final FeedbackActivity s = screen;
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return s.isFinishing();
            }
        });
        TestServer.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        synchronized (TestServer.SERVER.state) {
            for (State.Feedback f : TestServer.SERVER.state.feedbacks) {
                stored |= f.content.equals(text) && f.user_id == user.getUser_id();
            }
        }
        assertTrue(stored);
    }

    @Test
    public void emptyFeedbackIsRefusedOnTheScreen() {
        TestServer.loginAs("13800000003");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        int sent = TestServer.SERVER.requestCount("user/sendFeedBack");
        ((EditText) screen.findViewById(R.id.feedback)).setText("   ");
        screen.findViewById(R.id.nav_menu_text).performClick();
        TestServer.settle();
        assertEquals("说些什么吧", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.SERVER.requestCount("user/sendFeedBack"));
        assertFalse(screen.isFinishing());
    }

    static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
