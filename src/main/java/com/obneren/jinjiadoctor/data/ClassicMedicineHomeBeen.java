/*
 * Adds a cover path and a physician id to the inherited name.
 */
package com.obneren.jinjiadoctor.data;

public class ClassicMedicineHomeBeen extends ClassicMedicineBaseBeen{

    /**
     * cover :
     * physician_id : 1
     */

    public String cover;
    public String physician_id;
}
