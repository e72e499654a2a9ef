package com.obneren.jinjiadoctor;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The activities a test started, the way Android would start them; destroyed at the end so no
 * screen stays registered with EventBus.
 */
public class StartedActivities {

    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    /** Creates, starts and shows the activity for this intent (null: a plain one). */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity the app starts next (waits for it; checked against cls), started. */
    public <T extends Activity> T follow(Class<T> cls) {
        return start(cls, ScreenDriver.next(cls));
    }

    /** Android destroys a finished activity; Robolectric leaves that to the test. */
    public void destroyFinished() {
        for (ActivityController<?> c : new ArrayList<>(mStarted)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                mStarted.remove(c);
            }
        }
    }

    public void destroyAll() {
        for (ActivityController<?> c : mStarted) {
            c.pause().stop().destroy();
        }
        mStarted.clear();
    }
}
