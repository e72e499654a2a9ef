/*
 * One category from the categoryList JSON array, indexed by its title.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import com.google.gson.annotations.SerializedName;
import com.obneren.jinjiadoctor.data.PinyinTag;

import java.util.List;

public class MedicineCategoryBeen extends PinyinTag {
    public String category_id;
    public String category_title;
    /**
     * "class" is a Java keyword, so this JSON key is mapped onto className.
     */
    @SerializedName("class")
    public String className;
    public List<MedicineBeen> medicineList;


}
