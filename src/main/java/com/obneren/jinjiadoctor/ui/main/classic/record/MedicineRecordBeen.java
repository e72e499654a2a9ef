/*
 * One medicine record parsed from the list response; rows show name and doctor, and a tap passes
 * medicine_record_id.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class MedicineRecordBeen extends PinyinTag {

    public String medicine_record_id;
    public String name;
    public String tags;
    public String doctor;
    public String summary;
}
