/*
 * One news list item with its category, cover, counts and time, all kept as strings exactly as the
 * JSON gives them.
 */
package com.obneren.jinjiadoctor.data;

public class NewsChildBeen {
    public String title;
    public String summary;
    public String category_title;
    public String cover;
    public String collection_num;
    public String comment_num;
    //新闻id
    public String news_id;
    public String created_time;
    public String favor_num;
    //判断是否收藏
    public String news_collection_id;
    public String category_id;

}
