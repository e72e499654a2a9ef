/*
 * Holds one chapter's text with the ids of its neighbouring chapters, used to page between
 * chapters.
 */
package com.obneren.jinjiadoctor.data;

public class BookContentBeen {
    public String book_id;
    public String title;
    /**
     * 前一章节id ,前一章节null则不显示
     */
    public String before_book_chapter_id;
    public String book_chapter_id;
    public String content;
    /**
     * 后一章节id ,后一章节null则不显示
     */

    public String rear_book_chapter_id;

}
