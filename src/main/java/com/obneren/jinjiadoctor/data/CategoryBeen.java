/*
 * Category id and title pair; the empty constructor lets Gson create it from JSON.
 */
package com.obneren.jinjiadoctor.data;

public class CategoryBeen {

    public String category_id;
    public String category_title;

    public CategoryBeen() {
    }

    public CategoryBeen(String categoryId, String categoryTitle) {
        category_id = categoryId;
        category_title = categoryTitle;
    }
}
