/*
 * Stand-in for the Baidu location SDK (package com.baidu.location).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.baidu.location;

/** Receives the fixes of a {@link LocationClient}, on the main thread. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
