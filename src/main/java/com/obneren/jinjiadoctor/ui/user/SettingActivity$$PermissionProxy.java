/*
 * Routes the outcome of permission request code 10 to SettingActivity: a grant calls
 * getStorageSuccess, a denial calls getStorageFailed, and any other code does nothing. No
 * rationale step is requested, because needShowRationale returns false.
 */
package com.obneren.jinjiadoctor.ui.user;

import com.zhy.m.permission.PermissionProxy;

public class SettingActivity$$PermissionProxy implements PermissionProxy<SettingActivity> {
    @Override
    public void grant(SettingActivity source, int requestCode) {
        switch (requestCode) {
            case 10:
                source.getStorageSuccess();
                break;
        }
    }

    @Override
    public void denied(SettingActivity source, int requestCode) {
        switch (requestCode) {
            case 10:
                source.getStorageFailed();
                break;
        }
    }

    @Override
    public void rationale(SettingActivity source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
