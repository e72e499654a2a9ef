/*
 * Event carrying one success flag, which is false with the no-argument constructor.
 */
package com.obneren.jinjiadoctor.data.event;

public class PatientEvent {
  public boolean isOk;

  public PatientEvent() {}

  public PatientEvent(boolean isOk) {
    this.isOk = isOk;
  }
}
