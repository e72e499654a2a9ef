/*
 * Event carrying a result message and a success flag, both set at construction.
 */
package com.obneren.jinjiadoctor.data.event;

public class PayEvent {
  public String msg;
  public boolean isOk;

  public PayEvent(String msg, boolean isOk) {
    this.msg = msg;
    this.isOk = isOk;
  }
}
