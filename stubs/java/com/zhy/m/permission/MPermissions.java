/*
 * Stand-in for the MPermissions runtime-permission library (package com.zhy.m.permission).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Requests runtime permissions for an Activity or a support Fragment and reports the outcome
 * through the target's {@code <TargetClass>$$PermissionProxy}, found by class name.
 * <p>
 * If every permission is already granted, the proxy's grant method runs at once. Otherwise, if
 * the proxy asks for a rationale for the request code and the system says one should be shown,
 * the proxy's rationale method runs instead of the request. Otherwise the system request is made,
 * and the target must forward its onRequestPermissionsResult to
 * {@link #onRequestPermissionsResult}.
 */
public final class MPermissions {

    private static final String PROXY_SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        PermissionProxy<Object> proxy = findProxy(activity);
        if (allGranted(activity, permissions)) {
            proxy.grant(activity, requestCode);
            return;
        }
        if (proxy.needShowRationale(requestCode)) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    proxy.rationale(activity, requestCode);
                    return;
                }
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Does nothing while the fragment is not attached to an activity. */
    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        PermissionProxy<Object> proxy = findProxy(fragment);
        if (allGranted(context, permissions)) {
            proxy.grant(fragment, requestCode);
            return;
        }
        if (proxy.needShowRationale(requestCode)) {
            for (String permission : permissions) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    proxy.rationale(fragment, requestCode);
                    return;
                }
            }
        }
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        dispatchResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        dispatchResult(fragment, requestCode, grantResults);
    }

    /** Granted only if there is at least one result and every result is a grant. */
    private static void dispatchResult(Object target, int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        PermissionProxy<Object> proxy = findProxy(target);
        if (granted) {
            proxy.grant(target, requestCode);
        } else {
            proxy.denied(target, requestCode);
        }
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads {@code <class>$$PermissionProxy} for the target's class, or for its nearest
     * superclass that has one.
     */
    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> findProxy(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Class<?> proxyClass;
            try {
                proxyClass = Class.forName(c.getName() + PROXY_SUFFIX);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                return (PermissionProxy<Object>) proxyClass.newInstance();
            } catch (InstantiationException e) {
                throw new IllegalStateException("Cannot create " + proxyClass.getName(), e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot create " + proxyClass.getName(), e);
            }
        }
        throw new IllegalStateException("No " + PROXY_SUFFIX + " class found for "
                + target.getClass().getName());
    }
}
