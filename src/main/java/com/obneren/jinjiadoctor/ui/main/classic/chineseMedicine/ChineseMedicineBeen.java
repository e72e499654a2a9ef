/*
 * Holds one entry's cpm_id, name and standard on top of PinyinTag.
 */
package com.obneren.jinjiadoctor.ui.main.classic.chineseMedicine;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class ChineseMedicineBeen extends PinyinTag {

    public String cpm_id;
    public String name;
    public String standard;

}
