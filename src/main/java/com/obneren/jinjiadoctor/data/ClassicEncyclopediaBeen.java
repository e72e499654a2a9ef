package com.obneren.jinjiadoctor.data;

public class ClassicEncyclopediaBeen {

    /**
     * encyclopedia_id : 1
     * name : 瓜蒌
     * pinyin : gl
     */

    public String encyclopedia_id;
    public String name;
    /**
     * pinyin holds the initials, e.g. "gl" for 瓜蒌 in the sample.
     */
    public String pinyin;
}
