/*
 * Routes the permission outcome for request code 1 to the activity: a grant calls success and a
 * denial calls failed. Rationale handling does nothing, needShowRationale answers false for every
 * code, and any other request code is ignored.
 */
package com.obneren.jinjiadoctor.ui.main.location;

import com.zhy.m.permission.PermissionProxy;

public class LocationProvinceActivity$$PermissionProxy implements PermissionProxy<LocationProvinceActivity> {
  @Override
  public void grant(LocationProvinceActivity source, int requestCode) {
    switch (requestCode) {
      case 1: {
        source.success();
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void denied(LocationProvinceActivity source, int requestCode) {
    switch (requestCode) {
      case 1: {
        source.failed();
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void rationale(LocationProvinceActivity source, int requestCode) {
    switch (requestCode) {
      case 1: {
        break;
      }
      default: break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case 1: {
        return false;
      }
      default: {
        return false;
      }
    }
  }
}
