/*
 * Stand-in for the MPermissions runtime-permission library (package com.zhy.m.permission).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method run when the permissions requested with request code {@link #value()} are granted. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGrant {
    int value();
}
