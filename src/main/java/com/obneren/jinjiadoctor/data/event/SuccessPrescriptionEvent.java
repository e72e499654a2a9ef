/*
 * Event with no fields; its type alone is what subscribers receive.
 */
package com.obneren.jinjiadoctor.data.event;

/**
 * 开完处方后的通知
 */
public class SuccessPrescriptionEvent {

  public SuccessPrescriptionEvent() {

  }
}
