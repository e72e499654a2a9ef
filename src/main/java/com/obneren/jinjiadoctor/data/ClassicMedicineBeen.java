/*
 * Medicine entry with its id and name, as parsed from JSON.
 */
package com.obneren.jinjiadoctor.data;

public class ClassicMedicineBeen {

    /**
     * medicine_id : 1
     * name : 腊月广
     */

    public String medicine_id;
    public String name;

}
