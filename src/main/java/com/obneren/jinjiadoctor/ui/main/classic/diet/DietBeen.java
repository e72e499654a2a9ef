/*
 * Diet list row parsed by Gson; DietSearchActivity sets its inherited tag from name.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import com.obneren.jinjiadoctor.data.PinyinTag;

public class DietBeen extends PinyinTag {

    public String diet_id;
    public String name;
    public String cover;
}
