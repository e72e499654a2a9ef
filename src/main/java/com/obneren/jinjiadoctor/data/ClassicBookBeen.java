/*
 * Holds one classic book entry with its chapter id, name and cover image path.
 */
package com.obneren.jinjiadoctor.data;

public class ClassicBookBeen {


    /**
     * book_chapter_id : 1
     * name : 灵枢经
     * book_id : 5
     * cover : html/images/20170731/236a49b9caf1c199fbee82053026577c.png
     */
    public String book_id;
    public String book_chapter_id;
    public String name;
    public String cover;
}
