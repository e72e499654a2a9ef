/*
 * Plain public string fields: title, book chapter id and volume.
 */
package com.obneren.jinjiadoctor.data;

public class TopicBeen {
  public String title;
  public String book_chapter_id;
  public String volume;
}
