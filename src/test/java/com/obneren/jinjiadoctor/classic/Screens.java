package com.obneren.jinjiadoctor.classic;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ScreenDriver;
import com.obneren.jinjiadoctor.TestServer;
import com.obneren.jinjiadoctor.ui.MainActivity;

import java.util.List;

/**
 * Drives the classic screens as a user does: the 经典 tab's entries and searches, the screens'
 * clocks moving on 100 ms a turn.
 */
final class Screens {

    private Screens() {
    }

    /** Opens the 经典 tab and taps its entry with this title; the intent the tab starts. */
    static Intent openFromTab(String title) {
        MainActivity main = TestServer.startOnTab(1);
        Fragment classic = main.getSupportFragmentManager().findFragmentByTag("经典");
        ScreenDriver.tap(classic.getView(), title);
        return ScreenDriver.started();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (server answers come on io threads). */
    static void waitFor(TestServer.Condition condition) {
        TestServer.waitUntil(100, condition);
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

    /** Types the keyword into a search screen (activity or fragment view) and taps 搜索. */
    static void search(View root, String keyword) {
        ((EditText) root.findViewById(R.id.keyword_input)).setText(keyword);
        root.findViewById(R.id.nav_menu_text).performClick();
    }
}
