/*
 * Routes runtime-permission outcomes to AvatarDialog by request code. The storage code leads to
 * getStorageSuccess or getStorageFailed, and the camera code to takePhotoSuccess or
 * takePhotoFailed. Any other code is ignored, rationale does nothing, and needShowRationale
 * returns false for every code.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import com.zhy.m.permission.PermissionProxy;

public class AvatarDialog$$PermissionProxy implements PermissionProxy<AvatarDialog> {
    @Override
    public void grant(AvatarDialog source, int requestCode) {
        // 0xe8 equals AvatarDialog.RESULT_CODE_EXTERNAL_STORAGE and 0xe9 equals
        // RESULT_CODE_TAKE_PHOTO, so these cases must change together with those constants.
        switch (requestCode) {
            case 0xe8: {
                source.getStorageSuccess();
                break;
            }
            case 0xe9: {
                source.takePhotoSuccess();
                break;
            }
        }
    }

    @Override
    public void denied(AvatarDialog source, int requestCode) {
        switch (requestCode) {
            case 0xe8: {
                source.getStorageFailed();
                break;
            }
            case 0xe9: {
                source.takePhotoFailed();
                break;
            }
        }
    }

    @Override
    public void rationale(AvatarDialog source, int requestCode) {
        switch (requestCode) {
            default: {
                break;
            }
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            case 0xe8: {
                return false;
            }
            case 0xe9: {
                return false;
            }
            default: {
                return false;
            }
        }
    }
}
