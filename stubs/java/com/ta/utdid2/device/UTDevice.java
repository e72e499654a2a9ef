/*
 * Stand-in for the UTDID device-id library (com.ta.utdid2.device.UTDevice).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/** A device id that stays the same for as long as the app is installed. */
public final class UTDevice {

    private static final String PREFS = "utdid_store";
    private static final String KEY = "utdid";

    private UTDevice() {
    }

    /** Made once (24 random url-safe characters) and kept in the app's preferences. */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY, null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString(KEY, utdid).apply();
        }
        return utdid;
    }
}
