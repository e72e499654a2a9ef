/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * A button of the chat input's plug-in row. A plug-in that starts a screen does it through
 * {@link RongExtension#startActivityForPluginResult}, and then gets the result in
 * {@link #onActivityResult}.
 */
public interface IPluginModule {

    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** The button was tapped in the chat hosted by currentFragment. */
    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
