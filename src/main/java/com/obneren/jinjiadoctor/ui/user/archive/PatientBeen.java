/*
 * Holds one patient record as public string fields, including age, sex and flags kept as text, on
 * top of PinyinTag.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class PatientBeen extends PinyinTag {
    public String patient_id;
    public String user_id;
    public String name;
    public String allergic_history;
    public String medical_history;
    public String age;
    public String created_time;
    public String sex;
    public String status;
    public String is_default;
}
