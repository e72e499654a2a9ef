/*
 * Row filled by Gson from materialList: cover, material_id and name.
 */
package com.obneren.jinjiadoctor.ui.main.classic.cpMedicine;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class MaterialBeen extends PinyinTag {

    public String cover;
    public String material_id;
    public String name;
}
