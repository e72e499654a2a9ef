/*
 * Category with an int id and a title, parsed from JSON.
 */
package com.obneren.jinjiadoctor.data;

public class IndicatorBeen {

    public int category_id;
    public String category_title;
}
