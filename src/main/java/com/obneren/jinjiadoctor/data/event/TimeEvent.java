/*
 * Event pairing a type with a long t. @TYPE is kept only in source, so lint can reject ints other
 * than TYPE_LOGIN or TYPE_SET, but the constructor accepts any int at runtime.
 */
package com.obneren.jinjiadoctor.data.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TimeEvent {
  public int type;
  public long t;
  public TimeEvent(@TYPE int type, long t){
    this.type = type;
    this.t = t;
  }

  public static final int TYPE_LOGIN = 0;
  public static final int TYPE_SET = 1;

  @IntDef({TYPE_LOGIN,TYPE_SET})
  @Retention(RetentionPolicy.SOURCE)
  public @interface TYPE{}
}
