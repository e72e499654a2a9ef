/*
 * Plain public string fields: category id and title, name, option id, symptom id.
 */
package com.obneren.jinjiadoctor.data;

public class SelfConstitutionBeen {
    public String category_id;
    public String category_title;
    public String name;
    public String option_id;
    public String symptom_id;

}
