package com.obneren.jinjiadoctor.classic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the classic screens as a user does: the 经典 tab's entries, taps on texts, searches, and
 * what the detail pages load into their web views.
 */
final class Screens {

    private Screens() {
    }

    /** Opens the 经典 tab and taps its entry with this title; the intent the tab starts. */
    static Intent openFromTab(String title) {
        MainActivity main = TestServer.startOnTab(1);
        Fragment classic = main.getSupportFragmentManager().findFragmentByTag("经典");
        click(classic.getView(), title);
        return next(main);
    }

    /** Creates, starts and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity an activity started last. */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (server answers come on io threads). */
    static void waitFor(TestServer.Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.ok()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every text is on screen under root. */
    static void waitForTexts(final View root, final String... texts) {
        try {
            waitForAll(root, texts);
        } catch (AssertionError e) {
            throw new AssertionError("expected " + java.util.Arrays.asList(texts) + " among " + TestServer.texts(root));
        }
    }

    private static void waitForAll(final View root, final String... texts) {
        waitFor(new TestServer.Condition() {
            @Override
            public boolean ok() {
                List<String> shown = TestServer.texts(root);
                for (String text : texts) {
                    if (!shown.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the visible text: the nearest view holding it that reacts to taps. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no text " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the keyword into a search screen (activity or fragment view) and taps 搜索. */
    static void search(View root, String keyword) {
        ((EditText) root.findViewById(R.id.keyword_input)).setText(keyword);
        root.findViewById(R.id.nav_menu_text).performClick();
    }

    /** Waits for the page a detail screen loads into its web view and returns its HTML. */
    static String page(final Activity activity) {
        final String[] html = new String[1];
        waitFor(new TestServer.Condition() {
            @Override
            public boolean ok() {
                WebView web = findWeb(root(activity));
                ShadowWebView.LoadDataWithBaseURL data = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
                html[0] = data == null ? null : data.data;
                return html[0] != null;
            }
        });
        return html[0];
    }

    private static WebView findWeb(View view) {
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
