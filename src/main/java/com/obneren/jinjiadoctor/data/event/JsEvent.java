/*
 * Event carrying the sender's hash code, the invoked JavaScript method name and its string data.
 */
package com.obneren.jinjiadoctor.data.event;

public class JsEvent {

    public int hashCode;
    public String methodName;
    public String data;

    public JsEvent(int mHashCode, String mMethodName, String data) {
        this.hashCode = mHashCode;
        this.methodName = mMethodName;
        this.data = data;
    }
}
