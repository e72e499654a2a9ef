package com.obneren.jinjiadoctor.data;

public class ClassicDietBeen {

    /**
     * diet_id : 1
     * name : 白菜
     * cover : ../images/20170820/8aacc4ef2aaf0e9560478550f2bf922a.png
     */
    public String diet_id;
    public String name;
    /**
     * The sample cover starts with "../", relative to the server.
     */
    public String cover;
}
