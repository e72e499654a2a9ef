package com.obneren.jinjiadoctor.data;

/**
 * Adds the symptom's id and name to what PinyinTag holds.
 */
public class ClassicSymptomBeen extends PinyinTag{

    /**
     * symptom_id : 1
     * name : 阿尔兹海默症
     * pinyin : aezhm
     */

    public String symptom_id;
    public String name;
}
