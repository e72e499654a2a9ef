/*
 * A doctor's saved prescription; materials stays a raw JsonObject whose keys and values the caller
 * reads.
 */
package com.obneren.jinjiadoctor.data;

import com.google.gson.JsonObject;

public class DoctorMedicineBeen {

    /**
     * materials : {"121":"6","29":"1.5","30":"1.5","52":"13"}
     * doctor_medicine_id : 1
     * name : 秘密方1
     */

    public String doctor_medicine_id;
    public String name;
    public JsonObject materials;

}
