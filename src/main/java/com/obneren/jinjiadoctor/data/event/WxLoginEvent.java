/*
 * Event with state, code, country and lang strings plus a message and a success flag; the
 * two-argument constructor sets only those last two.
 */
package com.obneren.jinjiadoctor.data.event;

public class WxLoginEvent {

    public String state;
    public String code;
    public String country;
    public String lang;
    public boolean isOk;
    public String msg;

public WxLoginEvent(){}
    public WxLoginEvent(String msg, boolean isOk) {
        this.msg = msg;
        this.isOk = isOk;
    }
}
