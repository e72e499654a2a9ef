/*
 * Banner entry that links a news id to its picture and title.
 */
package com.obneren.jinjiadoctor.data;

public class NewsBannerBeen {
    public String news_id;
    public String banner_picture;
    public String title;

}
