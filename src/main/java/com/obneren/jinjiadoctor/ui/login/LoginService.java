/*
 * Runs a 60-second countdown on the IntentService's worker thread, posting the remaining seconds
 * to EventBus once per second.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.app.IntentService;
import android.content.Intent;

import com.obneren.jinjiadoctor.data.event.TimeEvent;

import org.greenrobot.eventbus.EventBus;

public class LoginService extends IntentService {
    final public static String TAG = "LoginService";

    public static final int DEFAULT_TIME = 60;
    private int currentTime = DEFAULT_TIME;

    public LoginService() {
        super("LoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starting from 60, each pass decrements before sleeping, so the posted values are 59, 58
        // and so on down to 0: sixty posts over about a minute. An interrupt skips that pass's
        // post, but the loop still goes on.
        while (currentTime > 0) {
            currentTime--;
            try {
                Thread.sleep(1000);
                EventBus.getDefault().post(new TimeEvent(0, currentTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
