/*
 * Opens the help centre from the user tab and checks that it is a BaseFragmentActivity hosting
 * HelpFragment under that fragment's TAG. It waits until the topics loaded from the stub server
 * are on screen, then checks that clicking a topic row toggles its answer on and off.
 */
package com.obneren.jinjiadoctor.settings;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.user.HelpFragment;
import com.obneren.jinjiadoctor.widget.ItemHelpView;

import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.oo.recyclerview.OORecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help centre, opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

    @Before
    public void setUp() {
        TestServer.SERVER.state();
        UserHelper.getInstance().clear();
    }

    @Test
    public void helpCentreListsTopicsAndOpensOne() {
        MainActivity main = TestServer.startOnTab(3);
        main.findViewById(R.id.user_help).performClick();
        // The click only records the intent; the test then builds the activity from that intent
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());

        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        final Fragment help = screen.getSupportFragmentManager().findFragmentByTag(HelpFragment.TAG);
        assertTrue(help instanceof HelpFragment);
        // Topics arrive asynchronously, so the test polls until a known question is on screen
        // before looking at rows.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return TestServer.texts(help.getView()).contains("忘记密码怎么办？");
            }
        });
        assertTrue(TestServer.texts(help.getView()).contains("帮助中心"));

        OORecyclerView list = ScreenDriver.find(help.getView(), OORecyclerView.class);
        // The row at child index 1 is the one whose answer text is checked below.
        ItemHelpView row = (ItemHelpView) list.getChildAt(1);
        String answer = "在登录页面点击“忘记密码”，输入手机号并获取验证码后即可设置新密码。";
        // The answer is hidden at first, shown after one click and hidden again after a second, so
        // each click toggles it.
        assertFalse(TestServer.texts(row).contains(answer));
        row.performClick();
        assertTrue(TestServer.texts(row).contains(answer));
        row.performClick();
        assertFalse(TestServer.texts(row).contains(answer));
    }
}
