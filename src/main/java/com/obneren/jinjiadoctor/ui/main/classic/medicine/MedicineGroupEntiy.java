/*
 * Holds one category group: its header title, category id, class name and its list of MedicineBeen
 * children, which the grouped adapter reads.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import java.util.ArrayList;

public class MedicineGroupEntiy {

    private String header;

    private java.util.ArrayList<MedicineBeen> children;

    private String category_id;

    private String className;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public java.util.ArrayList<MedicineBeen> getChildren() {
        return children;
    }

    /**
     * Keeps the passed list itself, so items added to it later still show up through getChildren.
     * The category screen relies on this by filling the list after setting it.
     */
    public void setChildren(java.util.ArrayList<MedicineBeen> children) {
        this.children = children;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
