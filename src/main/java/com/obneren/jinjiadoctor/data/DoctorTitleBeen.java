/*
 * Doctor title option; toString returns the name so list widgets display it.
 */
package com.obneren.jinjiadoctor.data;

public class DoctorTitleBeen {


    /**
     * doctor_title_id : 1
     * name : 医生
     */

    public String doctor_title_id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
