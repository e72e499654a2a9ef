/*
 * Habit option whose toString returns the name for display.
 */
package com.obneren.jinjiadoctor.data;

public class HabitBeen {


    /**
     * name : 已戒
     */

    public String name;

    @Override
    public String toString() {
        return name;
    }
}
