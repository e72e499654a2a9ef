package com.obneren.jinjiadoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.arron.passwordview.PasswordView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do on the app's screens as a user does: tap views and texts, type, find views,
 * wait for a toast or for a text to show or go, and follow the activities the app starts.
 */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    /** Waits for the page a detail screen loads into its web view and returns its HTML. */
    public static String page(final Activity activity) {
        final String[] html = new String[1];
        TestServer.waitUntil(100, new TestServer.Condition() {
            @Override
            public boolean ok() {
                WebView web = ScreenDriver.find(root(activity), WebView.class);
                ShadowWebView.LoadDataWithBaseURL data = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
                html[0] = data == null ? null : data.data;
                return html[0] != null;
            }
        });
        return html[0];
    }

    /** Runs the main looper once (what is due now). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main looper runs for the given time (for screens that do something after a delay). */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps a view, then lets the tap's debounce pass (ButterKnife ignores a second tap in one frame). */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** A long press as a finger makes it: down on the view, held past the long-press timeout, lifted. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        later(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(android.R.id.content), id);
    }

    /** Taps the visible text: the nearest view holding it that reacts to taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no text " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps a view after forgetting the toasts shown so far (a bound @OnClick's debouncer re-arms on the next main-loop turn). */
    public static void click(View view) {
        ShadowToast.reset();
        tap(view);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types digits into a pay password field, as the number keyboard does. */
    public static void typePassword(View passwordView, String digits) {
        ((PasswordView) passwordView).onCreateInputConnection(new EditorInfo()).commitText(digits, 1);
        idle();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static List<String> texts(Activity activity) {
        return TestServer.texts(root(activity));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The error a field shows (null: none). */
    public static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** An amount as the screens show money. */
    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The visible text view showing exactly this text (null: none). */
    public static View find(View view, String text) {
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

    /** The first view of this class at or under view (null: none). */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView item) that shows this text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + TestServer.texts(root));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The dialog fragment shown under this tag, once its view exists. */
    public static <T extends Fragment> T dialog(final FragmentManager manager, final String tag) {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                Fragment f = manager.findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        @SuppressWarnings("unchecked")
        T fragment = (T) manager.findFragmentByTag(tag);
        return fragment;
    }

    public static <T extends Fragment> T dialog(FragmentActivity activity, String tag) {
        return dialog(activity.getSupportFragmentManager(), tag);
    }

    /** Runs the screens' clocks on until this toast is the latest. */
    public static void waitForToast(final String text) {
        TestServer.waitUntil(20, new TestServer.Condition() {
            @Override
            public boolean ok() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(Activity activity, String text) {
        waitForText(root(activity), text, true);
    }

    public static void waitForGone(Activity activity, String text) {
        waitForText(root(activity), text, false);
    }

    /** Runs the screens' clocks on until the text is shown (or gone). */
    public static void waitForText(final View root, final String text, final boolean shown) {
        try {
            TestServer.waitUntil(20, new TestServer.Condition() {
                @Override
                public boolean ok() {
                    return TestServer.texts(root).contains(text) == shown;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" " + (shown ? "not shown in " : "still in ") + TestServer.texts(root));
        }
    }

    /** Waits until the app has started another activity. */
    public static void waitForStart() {
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return !nothingStarted();
            }
        });
    }

    /** No activity was started (or all were followed). */
    public static boolean nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
    }

    /** The intent of the activity the app has started next (it must have started already). */
    public static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** As started(), checked against cls. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent intent = started();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent of the activity the app starts next (waits for it). */
    public static Intent next() {
        waitForStart();
        return started();
    }

    /** As next(), checked against cls. */
    public static Intent next(Class<? extends Activity> cls) {
        waitForStart();
        return started(cls);
    }

    /** Creates, starts and shows the activity an intent names (it is not destroyed afterwards). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
