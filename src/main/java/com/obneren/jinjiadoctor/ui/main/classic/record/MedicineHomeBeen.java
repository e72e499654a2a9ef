/*
 * Holds the cover, name and physician_id strings of one entry, on top of PinyinTag.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class MedicineHomeBeen extends PinyinTag {

    public String cover;
    public String name;
    public String physician_id;
}
