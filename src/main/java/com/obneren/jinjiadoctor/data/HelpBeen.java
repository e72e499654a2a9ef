/*
 * Help entry with a numeric id, a title and content.
 */
package com.obneren.jinjiadoctor.data;

public class HelpBeen {
    public String content;
    public String title;
    public int id;
}
