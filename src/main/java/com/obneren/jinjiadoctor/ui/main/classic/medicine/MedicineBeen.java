/*
 * One medicine from the medicineList JSON array. Gson fills its fields by name, and name also
 * becomes its index tag.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class MedicineBeen extends PinyinTag {
    public String name;
    public String medicine_id;

}
