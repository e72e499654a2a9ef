package com.obneren.jinjiadoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, against the backend stand-in: the launcher activity
 * (SplashActivity) through its guide to MainActivity. Prints the screen's activity and texts and
 * writes target/screens/main.png. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + TestServer.SERVER.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        ViewPager guide = ScreenDriver.find(splash.findViewById(R.id.root_view), ViewPager.class);
        // Jumps straight to the last guide page without animation; idling the looper then lets the
        // pager lay that page out.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        // The pager also keeps neighbouring pages as children, so the enter button is clicked only
        // on the page where it is visible.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View enter = guide.getChildAt(i).findViewById(R.id.enter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
                break;
            }
        }
        // Robolectric does not start the next activity itself, so the intent is taken from the
        // splash's shadow and started here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final Activity main = ScreenDriver.start(next);
        // Runs the main looper for at most ten seconds, until the doctor list has rows from the
        // server; settle then gives later answers time to arrive.
        TestServer.waitUntil(new TestServer.Condition() {
            @Override
            public boolean ok() {
                return ((ViewGroup) main.findViewById(R.id.doctor_list)).getChildCount() > 0;
            }
        });
        TestServer.settle();
        show(main);
        System.out.println("screenshot: " + png(main, "main").getAbsolutePath());
    }

    private static void show(Activity activity) {
        System.out.println("on screen: " + activity.getClass().getName());
        System.out.println("texts: " + TestServer.texts(activity.getWindow().getDecorView()));
    }

    private static File png(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 before it is drawn, so the
        // bitmap of that size holds a laid-out screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
