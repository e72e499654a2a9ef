/*
 * Base type that holds only a name and is extended by the medicine entry types.
 */
package com.obneren.jinjiadoctor.data;

public class ClassicMedicineBaseBeen {
    /**
     * name : 养阴全鹿汤
     */

    public String name;
}
