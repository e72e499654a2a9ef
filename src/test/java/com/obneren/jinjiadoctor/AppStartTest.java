/*
 * Robolectric tests of how the app starts. They cover the splash guide on a first run, the delayed
 * jump to the main screen once a version is stored, the main screen's tabs and server-loaded home
 * list, tab switching, and the optional update dialog. setUp sets the test server's Android
 * version to the app's own, so no update dialog appears unless a test changes it. Tests wait on
 * the test server with TestServer.waitUntil and advance the main looper to let posted work and
 * delays run.
 */
package com.obneren.jinjiadoctor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obneren.jinjiadoctor.ui.MainActivity;
import com.obneren.jinjiadoctor.ui.SplashActivity;
import com.obneren.jinjiadoctor.ui.main.ClassicFragment;
import com.obneren.jinjiadoctor.ui.main.HomeFragment;
import com.obneren.jinjiadoctor.ui.main.UserFragment;
import com.obneren.jinjiadoctor.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import me.oo.navigationbar.BottomNavigationBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestServer.SERVER.setAndroidVersion(App.getVersion(), 0);
    }

    @Test
    public void firstRunShowsGuideThenEnterOpensMain() {
        // No version is stored yet, so the splash shows its guide pager.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup root = (ViewGroup) splash.findViewById(R.id.root_view);
        ViewPager pager = ScreenDriver.find(root, ViewPager.class);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager jumps to the last of its four pages without animation, and the looper runs so
        // the page is laid out.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // The enter view starts as the last child's, then the loop takes whichever child shows it,
        // so child order is not relied on as page order.
        View enter = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.enter);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View candidate = pager.getChildAt(i).findViewById(R.id.enter);
            if (candidate.getVisibility() == View.VISIBLE) {
                enter = candidate;
            }
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Entering stores the current version; "1.0" is only the default returned when nothing is
        // stored.
        assertEquals(App.getVersion(), SPUtils.get(splash, "version", "1.0"));
    }

    @Test
    public void laterStartGoesStraightToMainAfterTwoSeconds() {
        // A stored version equal to the current one skips the guide, so root_view is never
        // inflated.
        SPUtils.put(RuntimeEnvironment.getApplication(), "version", App.getVersion());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(splash.findViewById(R.id.root_view));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing has started before the looper advances two seconds, which proves the jump waits
        // for the delay.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainShowsFourTabsAndHomeWithServerDoctors() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bottom bar's texts must equal the titles array in order.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.main_titles)),
                TestServer.texts(main.findViewById(R.id.bottombar)));
        final Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        assertTrue(home instanceof HomeFragment);
        // Polls until the server's doctor list has given the home list at least one row.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return ((ViewGroup) home.getView().findViewById(R.id.doctor_list)).getChildCount() > 0;
            }
        });
        assertTrue(TestServer.texts(home.getView()).contains("周仁和"));
    }

    @Test
    public void tabsSwitchFragments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bar's first child is the row of tab views; indexes 1 and 3 select the second and
        // fourth tabs.
        LinearLayout row = (LinearLayout) ((BottomNavigationBar) main.findViewById(R.id.bottombar)).getChildAt(0);
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        Fragment classic = main.getSupportFragmentManager().findFragmentByTag("经典");
        assertTrue(classic instanceof ClassicFragment);
        assertTrue(classic.isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("首页").isVisible());

        row.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("我的");
        assertTrue(user instanceof UserFragment);
        assertTrue(TestServer.texts(user.getView()).contains("登录/注册"));
        assertFalse(classic.isVisible());
    }

    @Test
    public void newerVersionShowsOptionalDialogUntilIgnored() {
        // The server now offers a version newer than the app's.
        TestServer.SERVER.setAndroidVersion("9.9.9", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button stores the offered version as latestVersion.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("9.9.9", SPUtils.get(RuntimeEnvironment.getApplication(), "latestVersion", "1.0"));

        // Resetting clears the latest dialog, so a null afterwards means the second start showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                // A second request shows the new activity has asked; settle then lets its answer
                // be handled before the check.
                return TestServer.SERVER.requestCount("system/getAndroidVersion") >= 2;
            }
        });
        TestServer.settle();
        assertNull(ShadowDialog.getLatestDialog());

        // a later version is offered again, also when a part of it reaches two digits
        TestServer.SERVER.setAndroidVersion("9.9.10", 0);
        // Compared as plain text, "9.9.10" sorts before "9.9.9", so offering it again requires a
        // part-by-part numeric comparison.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
