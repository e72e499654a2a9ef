/*
 * One symptom row parsed from the response: its display name and the id passed to the detail
 * screen.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class SymptomBeen extends PinyinTag {
  public String name;
  public String symptom_id;
}
