/*
 * Event carrying a tab position, which MainActivity's subscriber selects on its bottom bar.
 */
package com.obneren.jinjiadoctor.data.event;

public class MainTabEvent {
    public MainTabEvent(int position){
        this.position=position;
    }

    public int position;

}
