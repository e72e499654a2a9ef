/*
 * Stand-in for the MPermissions runtime-permission library (package com.zhy.m.permission).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.zhy.m.permission;

/**
 * Routes permission outcomes to a target's annotated methods by request code. The app keeps one
 * implementation per target class, named {@code <TargetClass>$$PermissionProxy}.
 */
public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
