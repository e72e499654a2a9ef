package com.obneren.jinjiadoctor.data;

public class ClassicMedicineRecordBeen extends ClassicMedicineBaseBeen{

    /**
     * medicine_record_id : 1
     * summary : 此方用于腹痛、及舟中霍乱。心烦不安，喜唾，咽喉燥渴。舌质淡红，苔薄白，脉弦。
     * tags : 霍乱,腹痛
     * doctor : 伤寒论（二）
     */

    public String medicine_record_id;
    public String summary;
    /**
     * One comma-separated string, e.g. "霍乱,腹痛" holds two tags.
     */
    public String tags;
    public String doctor;

}
