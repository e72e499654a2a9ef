/*
 * Event carrying a count, which is zero with the no-argument constructor.
 */
package com.obneren.jinjiadoctor.data.event;

public class PushMessageEvent {
  public int count;

  public PushMessageEvent() {}

  public PushMessageEvent(int count) {
    this.count = count;
  }
}
