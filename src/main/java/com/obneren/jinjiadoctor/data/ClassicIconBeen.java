/*
 * Pairs an int icon value with a title for display.
 */
package com.obneren.jinjiadoctor.data;

public class ClassicIconBeen {

    public int icon;
    public String title;

    public ClassicIconBeen(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
