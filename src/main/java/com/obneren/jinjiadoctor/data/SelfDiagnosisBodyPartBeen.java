/*
 * Plain public string fields: body part id, two icon values, and a name.
 */
package com.obneren.jinjiadoctor.data;

public class SelfDiagnosisBodyPartBeen {
    public String body_part_id;
    public String icon_selected;
    public String icon_unselected;
    public String name;
}
