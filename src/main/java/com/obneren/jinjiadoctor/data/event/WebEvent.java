/*
 * Event bundling an activity, an OOWebView and a string value, all set once in the constructor.
 */
package com.obneren.jinjiadoctor.data.event;

import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.widget.OOWebView;

public class WebEvent {
  public OOWebView mView;
  public String value;
  public BaseActivity mActivity;

  public WebEvent(BaseActivity mActivity,OOWebView view, String value) {
    this.mActivity=mActivity;
    this.mView = view;
    this.value = value;
  }
}
