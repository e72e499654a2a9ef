package com.obneren.jinjiadoctor.data;

public class ClassicMaterialBeen {

    /**
     * material_id : 1
     * name : 白术
     * pinyin : bz
     * cover : ../images/20170820/df60566c064213caa47992fa9ae4fb5c.png
     */
    public String material_id;
    public String name;
    /**
     * pinyin holds the initials, e.g. "bz" for 白术 in the sample.
     */
    public String pinyin;
    public String cover;
}
